package com.welnetra.master.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.main.AppHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackSubmitterTest {
    @Rule
    public final ReplacementServer server = ReplacementServer.lookedUp();

    @Test
    public void mailResultOnTheHomePageSendsTheReceipt() throws Exception {
        AppHost.newProcess();
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        Activity activity = AppHost.openMainActivity();
        FeedbackSubmitter submitter = InstanceCache.getInstance(FeedbackSubmitter.class);

        SocialUtils.openFeedback(activity);
        Intent mail = shadowOf(activity).getNextStartedActivityForResult().intent;
        String messageId = submitter.messageId;
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("#" + messageId));

        // the mail client returns to the home page
        shadowOf(activity).receiveResult(mail, Activity.RESULT_OK, null);
        ReplacementServer.await(() -> submitter.messageId == null);
        JsonArray feedback = server.state().getAsJsonArray("feedback");
        assertEquals(1, feedback.size());
        JsonObject receipt = feedback.get(0).getAsJsonObject();
        assertEquals(messageId, receipt.get("message_id").getAsString());
        assertFalse(receipt.get("rooted").getAsBoolean());

        // without a mail sent first, nothing is submitted
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        assertNull(submitter.messageId);
        assertEquals(1, server.state().getAsJsonArray("feedback").size());
    }
}
