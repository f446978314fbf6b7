package com.welnetra.master.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.app.App;
import com.welnetra.base.cache.InstanceCache;

import java.util.UUID;

import mobi.dlclean.boost.R;

/**
 * Opens the apps and pages that the about page, the rate dialog, sharing and the upgrade check
 * link to. Each link opens in whatever app handles it; with none installed, nothing happens.
 */
public final class SocialUtils {

    private static final String TAG = SocialUtils.class.getSimpleName();

    private SocialUtils() {
    }

    public static void openQqGroup() {
        openLink("https://qm.qq.com/");
    }

    public static void openFacebook() {
        openLink("https://www.facebook.com/");
    }

    public static void openTwitter() {
        openLink("https://twitter.com/");
    }

    public static void openGooglePlus() {
        openLink("https://plus.google.com/");
    }

    /**
     * Opens a mail client with the app name and version as subject. From an activity the result
     * comes back under request code 1, which the home page answers by submitting the feedback.
     */
    public static void openFeedback(Context context) {
        String messageId = UUID.randomUUID().toString();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + App.getVersionName() + " #" + messageId);
        try {
            if (context instanceof Activity) {
                // The receipt that FeedbackSubmitter sends names the mail by this id.
                InstanceCache.getInstance(FeedbackSubmitter.class).messageId = messageId;
                ((Activity) context).startActivityForResult(intent, 1);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "No mail client for feedback");
        }
    }

    /**
     * With market true the store app opens, otherwise the store's web page.
     */
    public static void openRate(Context context, boolean market) {
        if (market) {
            openMarket(context);
        } else {
            openGooglePlay(context);
        }
    }

    public static void openGooglePlay(Context context) {
        start(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }

    /**
     * Falls back to the store's web page when no store app handles market links.
     */
    public static void openMarket(Context context) {
        if (!start(context, "market://details?id=" + context.getPackageName())) {
            openGooglePlay(context);
        }
    }

    public static void openLink(String url) {
        start(AppContext.getAppContext(), url);
    }

    private static boolean start(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "No app opens %s", url);
            return false;
        }
    }
}
