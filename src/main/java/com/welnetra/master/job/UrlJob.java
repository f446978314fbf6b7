/*
 * Base for jobs that call one server endpoint. It builds the endpoint URL from a host plus the
 * subclass's version and path, and provides a lazily created event sender.
 */
package com.welnetra.master.job;

import android.text.TextUtils;

import com.welnetra.base.d.model.ObjectEventSource;

import org.chromium.net.GURLUtils;

public abstract class UrlJob {
    private String url;
    public ObjectEventSource sender;

    public void setHost(final String hostUrl) {
        // The URL is rebuilt only when none is set yet or when either of the two GURLUtils values
        // computed from the stored URL differs from the same value for the new host. Otherwise the
        // existing URL is kept.
        if (this.url == null
            || !TextUtils.equals(GURLUtils.a(url), GURLUtils.a(hostUrl))
            || !TextUtils.equals(GURLUtils.b(url), GURLUtils.b(hostUrl))) {
            // For CampaignCheckJob this gives the host followed by /1/campaign/, and the trailing
            // slash lets callers append an action name.
            this.url = hostUrl + "/" + getVersion() + "/" + getPath() + "/";
        }
    }

    public String getUrl() {
        return url;
    }

    public ObjectEventSource getSender() {
        if (sender == null) {
            sender = new ObjectEventSource();
        }
        return sender;
    }

    protected abstract String getPath();

    protected abstract String getVersion();
}
