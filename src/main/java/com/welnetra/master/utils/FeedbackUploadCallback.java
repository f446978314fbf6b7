/*
 * Receives the root level from RootChecker and sends the pending feedback. It points
 * FeedbackSender at the stored server URL and builds a request from the owner's current message
 * id, the session token and the root flag. It registers the owner's result handler before sending.
 */
package com.welnetra.master.utils;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.b.message.MessageRequest;
import com.welnetra.master.base.root.RootLevelListener;
import com.welnetra.master.feedback.FeedbackSender;
import com.welnetra.master.userinfo.AppChangeHandler;

class FeedbackUploadCallback implements RootLevelListener {

    final FeedbackSubmitter owner;

    final String serverUrl;

    FeedbackUploadCallback(FeedbackSubmitter owner, String serverUrl) {
        this.owner = owner;
        this.serverUrl = serverUrl;
    }

    @Override
    public void onLevel(int level) {

        // Only level 3 is reported as rooted.
        boolean isRooted = (level == 3);

        FeedbackSender sender = InstanceCache.getInstance(FeedbackSender.class);

        sender.setHost(serverUrl);

        MessageRequest messageRequest = new MessageRequest();

        messageRequest.setMessageId(owner.messageId);

        AppChangeHandler sessionTrackerJob = InstanceCache.getInstance(AppChangeHandler.class);
        messageRequest.setUserToken(sessionTrackerJob.getToken());
        messageRequest.setRooted(isRooted);

        // The listener is added before sendFeedback so that a result raised during or after the
        // send reaches it.
        sender.getCallback().addListener(owner.resultHandler);
        sender.sendFeedback(messageRequest);
    }
}
