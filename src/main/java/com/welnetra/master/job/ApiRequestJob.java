package com.welnetra.master.job;

import com.welnetra.b.response.ApiResponse;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.net.URLFetcher;
import com.welnetra.net.callback.StatusCallback;

import java.lang.reflect.Type;

/**
 * Posts a JSON request to <host>/<version>/<path>/<action>, one at a time. Events: 1 answered (2
 * error, 3 message, 4 data), 2 failed (1 http code, 2 error code).
 */
public abstract class ApiRequestJob extends UrlJob implements StatusCallback {
    private static final String TAG = ApiRequestJob.class.getSimpleName();

    private URLFetcher fetcher;
    private Type responseType;

    public void post(String action, Object request, Type responseType) {
        if (this.fetcher != null) {
            Logger.warn(TAG, "Fetcher not null, may have requsting at this time.");
            return;
        }
        Asserts.checkStateWithMessage(this.sender != null, "Should add at least one listener!");
        Asserts.checkStateWithMessage(this.getUrl() != null, "You should set a server host url first!");

        this.responseType = responseType;
        this.fetcher = URLFetcher.create();
        this.fetcher.setUrl(this.getUrl() + action)
            .setRequestType(1)
            .setStatusCallback(this)
            .setUploadString("application/json", GsonHolder.gson.toJson(request))
            .start3();
    }

    @Override
    public void onComplete(boolean success, int error, int errorCode) {
        PooledIntMap params;
        ApiResponse<?> response = null;
        if (success) {
            response = GsonHolder.fromJsonOrNull(fetcher.getResponseAsString(), responseType, TAG);
        }
        if (response != null) {
            params = PooledIntMap.obtain()
                .put(2, response.getError())
                .put(3, response.getMsg());
            if (response.getData() != null) {
                params.put(4, response.getData());
            }
            sender.fire(1, params);
        }
        else {
            params = PooledIntMap.obtain()
                .put(2, errorCode)
                .put(1, error);
            sender.fire(2, params);
        }
        params.recycle();
        fetcher = null;
    }
}
