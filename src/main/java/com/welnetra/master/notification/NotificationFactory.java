/*
 * Builds the app's four alert notifications from string, color and drawable resources and shows
 * them through AppNotification. Each method formats a number into the title and colors that number
 * with a ForegroundColorSpan. It then sets title, detail and sometimes action texts on a layout
 * and pairs the notification with that alert's click handler. Ids 101 to 103 identify the alerts
 * to NotificationManager and NotificationRegistry, so alerts that share an id replace each other.
 */
package com.welnetra.master.notification;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnetra.base.Asserts;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.stat.Statistics;

import mobi.dlclean.boost.R;

public class NotificationFactory {

    /**
     * 显示手机锁屏通知
     */
    public static void showLockScreenNotification(Context context, int maxLockTime) {
        Asserts.checkArgument(context != null);
        Resources resources = context.getResources();
        String title = resources.getString(R.string.lockclean_notification_title);
        // The title resource must contain the $level$ placeholder; index is taken before the
        // replacement, so it points at where the number will start.
        int index = title.indexOf("$level$");
        String replacement = String.valueOf(maxLockTime);
        title = title.replace("$level$", replacement);
        SpannableString spannableString = new SpannableString(title);
        ForegroundColorSpan alertSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.notification_number_alert_color));
        // The span covers the number plus the character after it: with maxLockTime 30 and the
        // placeholder at index 5, it spans 5 to 8.
        spannableString.setSpan(alertSpan, index, index + replacement.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String detail = resources.getString(R.string.lockclean_notification_detail);
        String action = resources.getString(R.string.turn_on);

        // Shares id 101 with the low-memory alert, so whichever is shown later replaces the other
        // in the shade and in the registry.
        AppNotification appNotification = new AppNotification(context, 101);
        // API level 20 and above get the lollipop icon resource; older versions get the plain icon
        // drawable.
        appNotification.setIcon(SdkVersion.isSdkAtLeast(20)?R.drawable.ic_notification_icon_lollipop:R.drawable.icon);
        appNotification.setContentLayout(R.layout.notification);
        appNotification.setTextViewText(R.id.notification_title, spannableString);
        appNotification.setTextViewText(R.id.notification_detail, detail);
        appNotification.setTextViewText(R.id.notification_action, action);
        appNotification.setImageViewResource(R.id.notification_action_img, R.drawable.ic_battery);
        // Only the button gets its own click intent; the body still sends defaultViewId through
        // the content intent.
        appNotification.setClickListener(new LockScreenClickHandler(), R.id.notification_btn);
        appNotification.show();

        Statistics.trackEvent("Alert.LockScreenShow");
    }

    /**
     * 显示RAM不足的通知
     */
    public static void showLowMemoryNotification(Context context, float percent) {
        Asserts.checkArgument(context != null);
        // percent is the fraction of RAM in use; truncation turns 0.856 into 85, shown as 85%.
        int percentInt = (int) (percent * 100);   // 占用RAM的百分比
        String replacement = percentInt + "%";
        String title = context.getResources().getString(R.string.notification_ram_low_tip_title, replacement);
        ForegroundColorSpan alertSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.notification_number_alert_color));
        SpannableString spannableString = new SpannableString(title);
        // indexOf finds the first occurrence, so the span lands on the percent only if the same
        // text does not appear earlier in the title.
        int index = title.indexOf(replacement);
        spannableString.setSpan(alertSpan, index, index + replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String detail = context.getResources().getString(R.string.notification_ram_low_tip_detail);
        String action = context.getResources().getString(R.string.notification_boost);

        AppNotification notification = new AppNotification(context, 101);
        notification.setIcon(SdkVersion.isSdkAtLeast(20)?R.drawable.ic_notification_icon_lollipop:R.drawable.icon);
        notification.setContentLayout(R.layout.notification);
        notification.setTextViewText(R.id.notification_title, spannableString);
        notification.setTextViewText(R.id.notification_detail, detail);
        notification.setTextViewText(R.id.notification_action, action);
        notification.setImageViewResource(R.id.notification_action_img, R.drawable.ic_notification_rocket);
        notification.setClickListener(new LowMemoryClickHandler(), R.id.notification_btn);
        notification.show();
    }

    /**
     * 显示ROM不足的通知
     */
    public static void showLowStorageNotification(Context context, float percent) {
        Asserts.checkArgument(context != null);
        // Turns the used fraction into the free share: 0.856 truncates to 85, leaving 15%.
        int percentInt = 100 - (int) (percent * 100); // 可用ROM的百分比
        String replacement = percentInt + "%";
        String title = context.getResources().getString(R.string.notification_storage_tip_title, replacement);
        ForegroundColorSpan alertSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.notification_number_alert_color));
        SpannableString spannableString = new SpannableString(title);
        int index = title.indexOf(replacement);
        spannableString.setSpan(alertSpan, index, index + replacement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String detail = context.getResources().getString(R.string.notification_storage_tip_detail);

        // Id 102 belongs to the storage alert alone.
        AppNotification notification = new AppNotification(context, 102);
        notification.setIcon(SdkVersion.isSdkAtLeast(20)?R.drawable.ic_notification_icon_lollipop:R.drawable.icon);
        notification.setContentLayout(R.layout.notification_normal);
        notification.setTextViewText(R.id.notification_title, spannableString);
        notification.setTextViewText(R.id.notification_detail, detail);
        // No action text or image is set, and the only click id is the body id, matching
        // LowStorageClickHandler, which reacts to body clicks only.
        notification.setClickListener(new LowStorageClickHandler(), AppNotification.defaultViewId);

        notification.show();
    }

    /***
     * 显示垃圾清理的通知
     * @param totalJunk 垃圾的总大小
     */
    public static void showJunkNotification(Context context, int totalJunk) {
        Asserts.checkArgument(context != null);
        // 设置title,并改变部分文字的颜色
        String junkSize = SizeFormatter.formatSize(totalJunk);
        String title = context.getResources().getString(R.string.notification_junk_tip_title, junkSize);
        ForegroundColorSpan alertSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.notification_number_alert_color));
        SpannableString spannableString = new SpannableString(title);
        int index = title.indexOf(junkSize);
        spannableString.setSpan(alertSpan, index, index + junkSize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String detail = context.getResources().getString(R.string.notification_junk_tip_detail);
        String action = context.getResources().getString(R.string.notification_clean);

        // Id 103 is used by no other alert here, so this replaces only an earlier junk
        // notification.
        AppNotification notification = new AppNotification(context, 103);
        notification.setIcon(SdkVersion.isSdkAtLeast(20)?R.drawable.ic_notification_icon_lollipop:R.drawable.icon);
        notification.setContentLayout(R.layout.notification);
        notification.setTextViewText(R.id.notification_title, spannableString);
        notification.setTextViewText(R.id.notification_detail, detail);
        notification.setTextViewText(R.id.notification_action, action);
        notification.setImageViewResource(R.id.notification_action_img, R.drawable.ic_notification_rocket);
        notification.setClickListener(new JunkCleanClickHandler(), R.id.notification_btn);
        notification.show();
    }
}
