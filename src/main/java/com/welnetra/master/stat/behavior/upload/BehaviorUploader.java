/*
 * Sends one batch of behavior records to the server and reports the outcome to the sender's
 * listeners. upload serializes the request with Gson and posts it, with gzip enabled, to getUrl()
 * plus "upload" through URLFetcher. The fetcher field stays set while a request is in flight and
 * blocks further uploads until the callback clears it. The callback turns a parsed response into
 * event 1 and anything else into event 2.
 */
package com.welnetra.master.stat.behavior.upload;

import com.google.gson.reflect.TypeToken;
import com.welnetra.b.event.EventUploadRequest;
import com.welnetra.b.response.ApiResponse;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.job.UrlJob;
import com.welnetra.net.URLFetcher;
import com.welnetra.net.callback.StatusCallback;

import java.lang.reflect.Type;

public class BehaviorUploader extends UrlJob {
    private static final String TAG = BehaviorUploader.class.getSimpleName();
    /**
     * Non-null from startFetch until the status callback finishes.
     */
    URLFetcher fetcher;
    private StatusCallback callback = new StatusCallback() {

        @Override
        public void onComplete(boolean success, int statusCode, int errCode) {
            // On success with a parsed response, listeners get event 1 with the response error (key 2)
            // and message (key 3). Otherwise they get event 2 with errCode (key 2) and the status code (key 1).
            if (success) {
                //解析响应
                Type jsonTyp = new TypeToken<ApiResponse<Void>>() {
                }.getType();
                ApiResponse<Void> response =
                        GsonHolder.fromJsonOrNull(fetcher.getResponseAsString(), jsonTyp, TAG);
                // A successful transfer whose body does not parse as ApiResponse is reported as a
                // failure through event 2.
                success = response != null;
                if (success) {
                    PooledIntMap params = PooledIntMap.obtain().put(2, response.getError())
                            .put(3, response.getMsg());

                    sender.fire(1, params);
                    // Params are recycled right after fire, so listeners must read them during the
                    // call.
                    params.recycle();
                }
            }
            if (!success) {
                PooledIntMap params = PooledIntMap.obtain().put(2, errCode)
                        .put(1, statusCode);
                sender.fire(2, params);
                params.recycle();
            }
            // Cleared on every outcome, so the next upload can start.
            fetcher = null;
        }
    };

    private BehaviorUploader() {
        super();
    }

    @Override
    protected String getPath() {
        return "userbehavior";
    }

    @Override
    protected String getVersion() {
        return "1";
    }

    private URLFetcher startFetch(String part, StatusCallback callback) {
        // UploadScheduler adds its listener and sets the host before it calls upload, which meets
        // both checks.
        Asserts.checkStateWithMessage(sender != null, "Should add at least one listener!");
        Asserts.checkStateWithMessage(getUrl() != null, "You should set a server host url first!");

        fetcher = URLFetcher.create();
        fetcher.setUrl(getUrl() + part)
                .setRequestType(1)
                .setStatusCallback(callback);

        return fetcher;
    }

    public void upload(EventUploadRequest request) {
        // A call made while a request is in flight is dropped and fires no event, so the caller
        // gets no result for it.
        if (fetcher != null) {
            Logger.warn(TAG, "Fetcher not null, may have requsting at this time.");
            return;
        }

        String requestBody = GsonHolder.gson.toJson(request);
        startFetch("upload", callback)
                .setUploadString("application/json", requestBody)
                .enableGzip()
                .start3();
    }
}
