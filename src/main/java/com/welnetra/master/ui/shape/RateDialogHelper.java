/*
 * Decides whether to offer the Google Play rating dialog, and builds it. shouldShowRateDialog
 * first checks eligibility: the app must not be rated yet, the per-version decline count must be
 * within the limit, and the remind interval must have passed since the last "later", among other
 * conditions. It then picks by the reason in the bundle. showRateDialog sets the title, message
 * and stats tag for each reason and wires the buttons. Rate and feedback mark the app rated. Later
 * stores a timestamp and increments the decline count. All three then run the optional callback
 * under key 3.
 */
package com.welnetra.master.ui.shape;

import android.content.Context;
import android.view.View;

import com.welnetra.base.Logger;
import com.welnetra.base.app.App;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.publish.gp.RateDialog;
import com.welnetra.master.share.ShareHelper;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.utils.HistoryClearStore;
import com.welnetra.master.utils.SocialUtils;

import mobi.dlclean.boost.R;

// Bundle keys: 1 = cleaned size, 2 = reason, 3 = callback, 4 = detected app name
public class RateDialogHelper {

    private static String TAG = RateDialogHelper.class.getSimpleName();

    public static boolean shouldShowRateDialog(final Context context, PooledIntMap bundle) {

        if (!isRateEligible(context))
            return false;
        // Unlike showRateDialog, which reads with defaults, this unboxes key 2 and, for reasons 0
        // and 1, key 1 directly, so they must hold an Integer and a Long.
        int type = (int) bundle.get(2);

        boolean showRate = true;
        switch (type) {
            case 0:
            case 1: {
                long size = (long) bundle.get(1);
                // The threshold is 10,485,760 bytes. Example: a 12 MiB clean (12,582,912 bytes)
                // shows the dialog. A 5 MiB clean falls through to the history check, which needs
                // a stored total above 157,286,400 bytes. If neither holds, nothing is shown, yet
                // the method still returns true: the return value only means the reason was
                // recognised.
                if (size > getMinSizeBytes()) {
                    showRateDialog(context, bundle);
                } else if (HistoryClearStore.getHistoryClearSize() > getMaxSizeBytes()) {
                    // The caller's bundle is rewritten in place to the historical total with
                    // reason 2, so showRateDialog uses the historical message and the AllClean
                    // tag.
                    bundle.put(1,
                            HistoryClearStore.getHistoryClearSize());
                    bundle.put(2,
                            2);
                    showRateDialog(context, bundle);
                }

                break;
            }

            case 3: {
                int startCount = getStartCount(context);
                // Equality, not a lower bound: the start-count trigger fires only on exactly the
                // 20th recorded start for the current version code.
                if (startCount == getStartCountThreshold()) {
                    showRateDialog(context, bundle);
                }
                break;
            }
            // Reasons 4 and 5 show the dialog as soon as eligibility passes, with no size or count
            // check.
            case 4:
            case 5: {
                showRateDialog(context, bundle);
                break;
            }
            // Any other reason, including 2 (which only arises from the rewrite above), shows
            // nothing and returns false.
            default:
                showRate = false;
        }
        return showRate;

    }

    /**
     * Applies the same start-count test as reason 3, for callers that have no bundle.
     */
    public static boolean canShowRate(Context context) {
        return (isRateEligible(context) && getStartCount(context) == getStartCountThreshold());
    }

    private static long getMinSizeBytes() {
        return 10485760L;
    }

    private static long getMaxSizeBytes() {
        return 157286400L;
    }

    private static boolean isRateEligible(Context context) {
        boolean isRateEligible = false;
        if ("dev".equalsIgnoreCase("gp") && !Prefs.getBooleanIn("default", "GP_rated", false)) {
            // The version code is part of the key, so each new app version starts again from zero
            // declines.
            int declineCount = Prefs.getIntIn("default", "gp_rate_no_count_" + App.getCurrentVersionCode(), 0);
            // Counts 0, 1 and 2 pass; a third "later" (count 3) stops the dialog for this version.
            if (declineCount > getDeclineLimit()) {
                Logger.info(TAG, "declineCount: " + declineCount + ", so does not show the rate dialog");
            } else {
                // A default of 0 means the user has never declined, so the elapsed time is far
                // above the interval. Example: declining at time t and asking again at t plus
                // 30,000 ms gives 30,000 > 60,000, which is false, so the dialog is not eligible.
                long timeStamp = Prefs.getLongIn("default", "rate_later_time_stamp", 0L);
                long timeInterVal = getRemindIntervalMs();
                long timeNow = System.currentTimeMillis();
                //延时至一定时间后，延时期间不展示Rate弹出
                isRateEligible = (timeNow - timeStamp) > timeInterVal;
            }
        }
        return isRateEligible;
    }

    private static long getRemindIntervalMs() {
        return 60000L;  // 1 分钟
    }

    public static void showRateDialog(final Context context, PooledIntMap bundle) {
        // Missing entries default to size 0, reason -1 and no callback. Reason -1 hits the default
        // case, which leaves title and message null and the tag empty.
        long sizeBytes = (long) bundle.getOrDefault(1, 0L);
        int reason = (int) bundle.getOrDefault(2, -1);
        Runnable runnable = (Runnable) bundle.getOrDefault(3, null);

        Logger.info(TAG, "tryToShowRateDialog: " + sizeBytes);

        String positiveText, feedBackText, laterText, title = null, msg = null;
        positiveText = context.getString(R.string.menu_praise);
        feedBackText = context.getString(R.string.rate_feedback);
        laterText = context.getString(R.string.rate_later);

        String tag = "";
        final Runnable r = runnable;
        View.OnClickListener onRight = null;
        RateDialog rateDlg = new RateDialog(context);
        // The tag labels every stats event for this dialog. Reason 1 sets none, so its events go
        // out with an empty tag.
        switch (reason) {
            case 3: {
                title = context.getString(R.string.rate_title_thanks_love);
                msg = context.getString(R.string.rate_tip_support);
                tag = "FrequencyUse";
                break;
            }
            case 0: {
                laterText = context.getString(R.string.rate_later);
                title = context.getString(R.string.rate_title_clean_finished);
                // The $MB$ placeholder in the template is replaced with the formatted byte count.
                msg = context.getString(R.string.rate_tip_celebrate)
                        .replace("$MB$", SizeFormatter.formatSize(sizeBytes));
                tag = "CacheClean";
                break;
            }
            case 1: {
                title = context.getString(R.string.rate_title_clean_finished);
                msg = context.getString(R.string.rate_tip_celebrate)
                        .replace("$MB$", SizeFormatter.formatSize(sizeBytes));
                break;
            }
            case 2: {
                title = context.getString(R.string.rate_title_congratulations);
                msg = context.getString(R.string.rate_tip_historical)
                        .replace("$MB$", SizeFormatter.formatSize(sizeBytes));
                tag = "AllClean";
                break;
            }
            // Reasons 4 and 5 hide the cancel button and show a share button, which calls
            // shareToFacebook with empty texts and no view. Key 4 supplies the detected app name
            // for the message placeholder.
            case 4: {
                title = context.getString(R.string.rate_title_clean_finished);
                String audioPlayer = (String) bundle.getOrDefault(4, "");
                msg = context.getString(R.string.rate_tip_audio_detect).replace("$player$", audioPlayer);
                final Context c = context;
                onRight = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateDlg.hide();
                        ShareHelper.shareToFacebook(c, "", "", null);
                    }
                };
                rateDlg.setButtonVisibility(R.id.rate_dialog_cancel, View.GONE);
                rateDlg.setButtonVisibility(R.id.rate_dialog_share, View.VISIBLE);
                rateDlg.setShareText(context.getString(R.string.share));
                break;
            }

            case 5: {
                title = context.getString(R.string.rate_title_clean_finished);
                String downPlayer = (String) bundle.getOrDefault(4, "");
                msg = context.getString(R.string.rate_tip_download_detect).replace("$downloader$", downPlayer);
                final Context c = context;
                onRight = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateDlg.hide();
                        ShareHelper.shareToFacebook(c, "", "", null);
                    }
                };
                rateDlg.setButtonVisibility(R.id.rate_dialog_cancel, View.GONE);
                rateDlg.setButtonVisibility(R.id.rate_dialog_share, View.VISIBLE);
                rateDlg.setShareText(context.getString(R.string.share));
                break;
            }
            default:
                break;
        }
        // The Show event is logged before any button handler, under the same tag the click events
        // use.
        Statistics.trackEvent("GooglePlay.Rate", tag, "Show");

        rateDlg.setTitle(title);
        rateDlg.setContent(msg);
        rateDlg.setRateText(positiveText, true);
        rateDlg.setOpinionText(feedBackText, true);
        rateDlg.setCancelText(laterText);

        final String sTag = tag;
        rateDlg.setRateListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDlg.hide();
                // Setting GP_rated makes isRateEligible reject all later attempts. Feedback sets
                // the same flag.
                Prefs.putBooleanIn("default", "GP_rated", true);
                Statistics.trackEvent("GooglePlay.Rate", sTag, "Rate");
                SocialUtils.openGooglePlay(context);
                // The callback runs after rate, feedback and later, but not after the share
                // button, which never calls it.
                if (r != null) {
                    r.run();
                }
            }
        });

        rateDlg.setOpinionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDlg.hide();
                Prefs.putBooleanIn("default", "GP_rated", true);
                Statistics.trackEvent("GooglePlay.Rate", sTag, "Feedback");
                SocialUtils.openFeedback(context);
                if (r != null) {
                    r.run();
                }
            }
        });

        rateDlg.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateDlg.hide();
                Statistics.trackEvent("GooglePlay.Rate", sTag, "No");
                // The timestamp starts the remind interval, and the per-version counter feeds the
                // decline limit checked in isRateEligible.
                Prefs.putLongIn("default", "rate_later_time_stamp", System.currentTimeMillis());
                Prefs.incrementIn("default", "gp_rate_no_count_" + App.getCurrentVersionCode());
                if (r != null) {
                    r.run();
                }
            }
        });
        if (onRight != null) {
            rateDlg.setShareListener(onRight);
        }
        rateDlg.show();
    }


    /**
     * Increments the same per-version key that getStartCount reads with a default of 0, so the
     * first recorded start gives 1.
     */
    public static void recordStartCount() {
        Prefs.incrementIn("default", "start_time_count_" + App.getCurrentVersionCode());
    }

    private static int getStartCount(Context context) {
        int ret = Prefs.getIntIn("default", "start_time_count_" + App.getCurrentVersionCode(), 0);
        return ret;
    }

    private static int getStartCountThreshold() {
        return 20;
    }

    // 不再提醒阈值
    private static int getDeclineLimit() {
        return 2;
    }

    public static void reset() {
    }

}
