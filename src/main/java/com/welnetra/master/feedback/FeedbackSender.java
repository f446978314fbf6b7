package com.welnetra.master.feedback;

import com.google.gson.reflect.TypeToken;
import com.welnetra.b.message.MessageRequest;
import com.welnetra.b.response.ApiResponse;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.master.job.ApiRequestJob;

/**
 * Posts a feedback receipt to <host>/1/message/feedback. Callback events: 1 answered (2 error, 3
 * message), 2 failed (2 error code, 1 http code).
 */
public class FeedbackSender extends ApiRequestJob {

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
        post("feedback", request, new TypeToken<ApiResponse<Void>>() {}.getType());
    }
}
