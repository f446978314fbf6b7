package com.welnetra.master.feedback;

import com.google.gson.reflect.TypeToken;
import com.welnetra.b.message.MessageRequest;
import com.welnetra.b.response.ApiResponse;
import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.job.UrlJob;
import com.welnetra.net.URLFetcher;
import com.welnetra.net.callback.StatusCallback;

/**
 * Posts a feedback receipt to <host>/1/message/feedback. Callback events: 1 answered (2 error, 3
 * message), 2 failed (2 error code, 1 http code).
 */
public class FeedbackSender extends UrlJob implements StatusCallback {
    private static final String TAG = FeedbackSender.class.getSimpleName();

    private URLFetcher fetcher;

    private FeedbackSender() {
    }

    @Override
    protected String getPath() {
        return "message";
    }

    @Override
    protected String getVersion() {
        return "1";
    }

    public ObjectEventSource getCallback() {
        return getSender();
    }

    public void sendFeedback(MessageRequest request) {
        if (fetcher != null) {
            Logger.warn(TAG, "Fetcher not null, may have requsting at this time.");
            return;
        }
        fetcher = URLFetcher.create();
        fetcher.setUrl(getUrl() + "feedback")
            .setRequestType(1)
            .setStatusCallback(this)
            .setUploadString("application/json", GsonHolder.gson.toJson(request))
            .start3();
    }

    @Override
    public void onComplete(boolean success, int httpCode, int errorCode) {
        PooledIntMap params;
        if (success) {
            ApiResponse<Void> response = GsonHolder.gson.fromJson(fetcher.getResponseAsString(),
                new TypeToken<ApiResponse<Void>>() {}.getType());
            params = PooledIntMap.obtain().put(2, response.getError()).put(3, response.getMsg());
            getCallback().fire(1, params);
        } else {
            params = PooledIntMap.obtain().put(2, errorCode).put(1, httpCode);
            getCallback().fire(2, params);
        }
        params.recycle();
        fetcher = null;
    }
}
