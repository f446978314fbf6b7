/*
 * One-shot listener for the outcome of a feedback upload. It logs success or failure from the
 * event map, then removes its owner's handler from FeedbackSender and clears the owner's message
 * id. The same message is therefore not sent again until a new id is set.
 */
package com.welnetra.master.utils;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.feedback.FeedbackSender;

/**
 * 留言处理回调Handler
 */
class FeedbackResultHandler implements ObjectListener {

    final FeedbackSubmitter owner;

    FeedbackResultHandler(FeedbackSubmitter owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(Object sender, int eventId, PooledIntMap arg) {
        // The map must be non-null because both known events unbox values from it.
        Asserts.checkArgumentWithMessage(arg != null, "arg can't be null");
        
        switch (eventId) {
            // 提交成功
            case 1: {
                // Success events carry the error code under key 2 and the server message under key
                // 3.
                int errorCode = ((Integer) arg.get(2)).intValue();
                String message = ((String) arg.get(3));
                Logger.debug(FeedbackSubmitter.TAG, "submit success. error code: %d , msg: %s", errorCode, message);
                break;
            }
            // 提交失败
            case 2: {
                int errorCode = ((Integer) arg.get(2)).intValue();
                // Failure events carry the error code under key 2 and the response code under key
                // 1.
                int responseCode = ((Integer) arg.get(1)).intValue();
                Logger.warn(FeedbackSubmitter.TAG, "submit failed. error code: %d, response code: %d", errorCode, responseCode);
                break;
            }
            default:
                break;
        }

        // Runs for every event id, unknown ones included.
        InstanceCache.getInstance(FeedbackSender.class).getCallback().removeListener(owner.resultHandler);
        owner.messageId = null;
    }

}
