/*
 * Posts a CampaignRequest as JSON to the campaign check endpoint and reports the outcome through
 * the inherited sender. A parsed response fires event 1 with key 2 as the error, key 3 as the
 * message and, when present, key 4 as the Campaign. A transport failure or a body that doesn't
 * parse fires event 2 with key 1 as the error and key 2 as the error code. The fetcher field is
 * non-null only while a request is in flight, so a second startCheck during that time is ignored.
 * setHost and at least one listener are required before startCheck.
 */
package com.welnetra.master.campaign;

import com.google.gson.reflect.TypeToken;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.b.campaign.Campaign;
import com.welnetra.b.campaign.CampaignRequest;
import com.welnetra.b.response.ApiResponse;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.job.UrlJob;
import com.welnetra.net.URLFetcher;
import com.welnetra.net.callback.StatusCallback;

import java.lang.reflect.Type;

public class CampaignCheckJob extends UrlJob implements StatusCallback {
    private static final String TAG = CampaignCheckJob.class.getSimpleName();

    private URLFetcher fetcher;

    @Override
    protected String getPath() {
        return "campaign";
    }

    @Override
    protected String getVersion() {
        return "1";
    }

    public void startCheck(final CampaignRequest request) {
        if (this.fetcher != null) {
            Logger.warn(TAG, "Fetcher not null, may have requsting at this time.");
            return;
        }

        // sender is only created by getSender(), so a caller must have called getSender(), for
        // example to add a listener, before starting.
        Asserts.checkStateWithMessage(this.sender != null, "Should add at least one listener!");
        Asserts.checkStateWithMessage(this.getUrl() != null, "You should set a server host url first!");

        // The request goes to the host followed by /1/campaign/check, because getUrl() already
        // ends with the version, the path and a slash.
        this.fetcher = URLFetcher.create();
        this.fetcher.setUrl(this.getUrl() + "check")
            .setRequestType(1)
            .setStatusCallback(this)
            .setUploadString("application/json", GsonHolder.gson.toJson(request))
            .start3();
    }

    @Override
    public void onComplete(boolean success, int error, int errorCode) {
        // The field is cleared before any event fires, so a listener may start a new check from
        // inside its callback without hitting the in-flight guard.
        final URLFetcher finished = fetcher;
        fetcher = null;
        ApiResponse<Campaign> ApiResponse = null;
        if (success) {
            final String response = finished.getResponseAsString();

            final Type t = new TypeToken<ApiResponse<Campaign>>() {}.getType();
            ApiResponse = GsonHolder.fromJsonOrNull(response, t, TAG);
        }
        if (ApiResponse != null) {
            PooledIntMap params;
            // Keys: 2 error, 3 message, 4 campaign data
            params = PooledIntMap.obtain()
                .put(2, ApiResponse.getError())
                .put(3, ApiResponse.getMsg());

            if (ApiResponse.getData() != null) {
                params.put(4, ApiResponse.getData());
            }
            sender.fire(1, params);
            // The pooled map goes back to the pool right after firing, so listeners must read what
            // they need during the callback and must not keep the map.
            params.recycle();
        }
        else {
            // This branch also runs when the HTTP call succeeded but the body didn't parse, and it
            // passes on whatever codes the fetcher reported.
            PooledIntMap params;
            params = PooledIntMap.obtain()
                .put(2, errorCode)
                .put(1, error);

            sender.fire(2, params);
            params.recycle();
        }
    }
}
