/*
 * Holds the message id of a pending feedback and starts its upload. submit requires both an id and
 * a stored server address, then runs a lenient root check whose FeedbackUploadCallback sends the
 * request. One shared resultHandler instance is added before sending and removed when the result
 * arrives.
 */
package com.welnetra.master.utils;

import android.text.TextUtils;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.base.root.RootChecker;
import com.welnetra.master.store.SessionPrefs;

public class FeedbackSubmitter {

    static final String TAG = FeedbackSubmitter.class.getName();

    /**
     * Null means nothing to send; FeedbackResultHandler sets it back to null after each result.
     */
    String messageId;

    ObjectListener resultHandler = new FeedbackResultHandler(this);

    private FeedbackSubmitter() {
    }

    public void submit() {

        if(messageId == null) {
            Logger.warn(TAG, "message id is empty");
            return;
        }

        SessionPrefs sessionPrefs = InstanceCache.getInstance(SessionPrefs.class);
        String hostAddress = sessionPrefs.getText();

        if(TextUtils.isEmpty(hostAddress)) {
            Logger.warn(TAG, "serverUrl is empty");
            return;
        }

        RootChecker.checkLenient(new FeedbackUploadCallback(this, hostAddress));
    }

}
