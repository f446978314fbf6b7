/*
 * Makes one dispatcher request for its owning DispatcherJob and parses the body into
 * DispatcherConfig. On success it saves the server URL and the current time to SessionPrefs and
 * fires event 1 on the job's sender. A transport failure or an unparseable body goes to
 * job.handleError, which may call DispatcherJob.retry again later. The fetcher field guards
 * against overlapping starts on the same instance.
 */
package com.welnetra.master.dispatch;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.store.SessionPrefs;
import com.welnetra.net.URLFetcher;
import com.welnetra.net.callback.StatusCallback;

class DispatcherFetcher implements StatusCallback {
    final DispatcherJob job;

    private URLFetcher fetcher;

    DispatcherFetcher(final DispatcherJob job) {
        this.job = job;
    }

    public void start() {
        if (this.fetcher != null) {
            Logger.warn(DispatcherJob.TAG, "Fetcher not null, may have requsting at this time.");
            return;
        }
        // The property points the lookup at another server, such as the replacement one.
        this.fetcher = URLFetcher.create(
            System.getProperty("welnetra.dispatcher.url", "http://203.0.113.82/query"), this);
        this.fetcher.start3();
    }

    @Override
    public void onComplete(boolean success, int error, int errorCode) {
        DispatcherConfig config = null;
        if (success) {
            final String response = fetcher.getResponseAsString();

            config = GsonHolder.fromJsonOrNull(response, DispatcherConfig.class, DispatcherJob.TAG);
        }
        if (config != null) {
            SessionPrefs prefs = InstanceCache.getInstance(SessionPrefs.class);
            prefs.saveText(config.getServerUrl());
            // This timestamp is what DispatcherJob checks to skip fetches within four hours, and
            // the saved URL is the host CampaignJob reads.
            prefs.saveTimestamp(System.currentTimeMillis());

            ObjectEventSource.fire(job.sender, null, 1, null);
        }
        else {
            job.handleError(error, errorCode);
        }
        // The field is cleared only at the end because the success branch reads the response
        // through it.
        fetcher = null;
    }
}
