/*
 * Routes share and campaign actions. A share first tries a text ACTION_SEND intent aimed at one
 * installed package; if there is no package, it is not installed, or startActivity throws, the
 * link is URL-encoded and handed to SceneFactory.navigateTo under bundle key 1. shareCampaign
 * reads the cached CampaignData and either takes that package path or opens the link through
 * SocialUtils. shareToFacebook picks between that path and shareWithImage, a chooser with an
 * optional PNG attachment, depending on LanguageChecker.
 */
package com.welnetra.master.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.BitmapLoader;
import com.welnetra.master.base.report.LanguageChecker;
import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.utils.AppPackageUtils;
import com.welnetra.master.utils.SocialUtils;

import java.io.File;
import java.net.URLEncoder;

import mobi.dlclean.boost.R;

public class ShareHelper {

    public static void shareCampaign() {
        CampaignData campaign = InstanceCache.getInstance(CampaignData.class);
        String link = campaign.getLink();
        if (campaign.isTypeOne())
            shareWithPackage(campaign.getTag(), campaign.getCampaignName(), link, campaign.getWifiOnly());
        else
            showMessage(link);

        // Logged after either branch, whether or not the share went through.
        Statistics.trackEvent("Main.Campaign.Go");
    }

    private static void shareWithPackage(String tag, String subject, String richlink, String specificPackage) {
        boolean shareSuccess = false;
        // An empty package name or one that is not installed skips the intent entirely, so
        // shareSuccess stays false and the fallback below runs.
        if (!TextUtils.isEmpty(specificPackage) && AppPackageUtils.isPackageInstalled(specificPackage)) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TITLE, tag);
            share.putExtra(Intent.EXTRA_SUBJECT, subject);
            share.putExtra(Intent.EXTRA_TEXT, richlink);
            // The activity is started from the application context, not an Activity, and Android
            // refuses such a start without FLAG_ACTIVITY_NEW_TASK.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setPackage(specificPackage);
            // Any exception from startActivity, such as no matching activity in that package, is
            // swallowed and leaves shareSuccess false so the fallback still runs.
            try {
                AppContext.getAppContext().startActivity(share);
                shareSuccess = true;
            } catch (Exception e) {
            }
        }

        if (!shareSuccess) {
            String text = richlink;
            try {
                // Example: "a b&c" becomes "a+b%26c", so the link survives being passed on as a
                // single value.
                text = URLEncoder.encode(richlink, "UTF-8");
            } catch (Exception e) {
                Asserts.checkState(false);
            }

            PooledIntMap bundle = PooledIntMap.obtain();
            // Key 1 carries the encoded link to the navigation target.
            bundle.put(1, text);

            InstanceCache.getInstance(SceneFactory.class)
                    .navigateTo(121, bundle);
        }
    }


    public static void showMessage(String richLink) {
        SocialUtils.openLink(richLink);
        return;
    }

    /**
     * Returns true unless any step throws. On failure it shows a share_error toast instead of
     * propagating the exception.
     */
    private static boolean shareWithImage(Context context, String text, String title, Bitmap image) {
        boolean isSuccess = true;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            if (image != null) {
                // Fixed file name in the external storage root, so each call overwrites the
                // previous capture. The stream extra is added only when saveAsPng reports success;
                // otherwise the share goes out as text only.
                File file = new File(Environment.getExternalStorageDirectory(), "myclean_screen.png");
                if (file != null && BitmapLoader.saveAsPng(image, file)) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            }

            context.startActivity(Intent.createChooser(shareIntent, AppContext.getResources().getString(R.string.softshare_title)));
        } catch (Exception e) {
            isSuccess = false;
            Toast.makeText(AppContext.getAppContext(), R.string.share_error, Toast.LENGTH_SHORT).show();
        }

        // The same event name records both outcomes, with app_s on success and app_f on failure.
        Statistics.trackEvent("share.info", "Type", isSuccess ? "app_s" : "app_f");
        return isSuccess;
    }

    public static void shareToFacebook(Context context, String title, String text, View image) {
        // The context must be non-null because the chooser path starts the activity through it.
        Asserts.checkArgument(context != null);
        // A null view gives a null bitmap, which makes shareWithImage send text only.
        if (InstanceCache.getInstance(LanguageChecker.class).isChinese())
            shareWithImage(context, text, title, image == null ? null : ViewUtils.captureView(image));
        else
            shareWithPackage(null, null, "", "com.facebook.katana");
    }
}
