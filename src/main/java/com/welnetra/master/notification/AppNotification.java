/*
 * Collects texts, images, click targets and flags through setters, turns them into a
 * RemoteViews-based Notification, posts it through NotificationManager and records it in the
 * shared NotificationRegistry. build() fills the layout and attaches service PendingIntents: one
 * for the body carrying defaultViewId and one per click view id. Each intent carries the
 * notification id, view id, cancel mode and listener class name. The registry reads these extras
 * to call this object's listener, or a listener rebuilt from the class name when no object is
 * registered for the id. show() builds only when nothing was built yet, so setter calls after that
 * need another build().
 */
package com.welnetra.master.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.event.Triple;
import com.welnetra.base.util.SdkVersion;

import java.util.ArrayList;

/**
 * 封装不同的通知
 */
public class AppNotification {

    private static String logTag = AppNotification.class.getSimpleName();
    /**
     * Sent as the view id for a click on the notification body; -1 stays clear of the 0 that
     * NotificationRegistry treats as a missing view id.
     */
    public static int defaultViewId = -1;

    /**
     * Shared by all instances and bumped for every PendingIntent, so each one gets its own request
     * code. Intents for the same service that differ only in extras would otherwise match, and
     * FLAG_CANCEL_CURRENT would cancel the earlier one.
     */
    private static int requestCodeCounter = 0;

    private int notificationId;
    private int cancelMode = 1;/*1：表示点击后收起通知栏，2:表示点击后不收起, 默认是1*/
    private int priority = Notification.PRIORITY_DEFAULT;
    private int icon;
    private RemoteViews remoteViews;
    private CharSequence contentTitle;
    private CharSequence contentDetail;
    /**
     * Keyed by layout view id; this map is created in the constructor, while imageResources and
     * booleanAttributes stay null until something fills them.
     */
    private SparseArray<CharSequence> textViewTexts;
    private SparseArray<Integer> imageResources;
    private NotificationClickListener listener;
    private int[] clickViewIds;
    private Notification notification;
    private boolean useDaemonService;
    private ArrayList<Triple<Integer, String, Boolean>> booleanAttributes;

    private Context context;


    public AppNotification(Context context, int notificationId) {
        Asserts.checkArgument(context != null);
        this.context = context;
        this.notificationId = notificationId;
        this.textViewTexts = new SparseArray<CharSequence>();
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setContentLayout(int contentLayout) {
        remoteViews = new RemoteViews(context.getPackageName(), contentLayout);
    }

    public void setContentTitle(CharSequence title) {
        this.contentTitle = title;
    }

    public void setContentDetail(CharSequence detail) {
        this.contentDetail = detail;
    }

    public void setTextViewText(int viewId, CharSequence text) {
        // SparseArray.append replaces the value when the view id is already present, so the last
        // text set for a view wins.
        textViewTexts.append(viewId, text);
    }

    public void setImageViewResource(int viewId, int imageResId) {
        if (null == this.imageResources) {
            this.imageResources = new SparseArray<Integer>();
        }
        imageResources.append(viewId, imageResId);
    }

    /**
     * The listener is stored even with no ids, and then only hears body clicks; a null listener or
     * null id array leaves every child view without a click intent.
     */
    public void setClickListener(NotificationClickListener listener, int... clickRemoteViewIds) {
        this.listener = listener;
        this.clickViewIds = clickRemoteViewIds;
    }

    public void setCancelMode(int cancelMode) {
        this.cancelMode = cancelMode;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getId() {
        return notificationId;
    }

    public void setUseDaemonService(boolean useDaemonService) {
        this.useDaemonService = useDaemonService;
    }

    /**
     * 创建通知对象
     */
    @SuppressLint("NewApi")
    public void build() {
        Logger.verbose(logTag, "show notification id=" + notificationId + " mLayoutId=" + remoteViews);
        if (remoteViews != null) {
            applyViews(remoteViews);
        }

        // PendingIntent
        Intent intent = new Intent(context, useDaemonService ? NotificationIntentDaemonService.class : NotificationIntentMainService.class);
        // The body intent is always created, but it is attached as contentIntent only when a
        // layout was set.
        putNotificationExtras(intent, defaultViewId);
        if (null != listener) {
            intent.putExtra("class_name_key", listener.getClass().getName()); // 把类名做一个标识，用于反射
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCodeCounter++,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Notification
        notification = new Notification();
        notification.icon = icon;
        // Notification.priority exists from API level 16, hence the version check and the NewApi
        // suppression.
        if (SdkVersion.isSdkAtLeast(16)) {
            notification.priority = (priority);
        }
        if (cancelMode == 2) {
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
        }
        if(null != remoteViews){
            notification.contentView = remoteViews;
            notification.contentIntent = pendingIntent;
        }
    }

    /**
     * These are the extras NotificationRegistry.handleIntent reads; it checks the marker value
     * before anything else.
     */
    private void putNotificationExtras(Intent intent, int clickViewId) {
        intent.putExtra("from_where_key", "from_notification");
        intent.putExtra("notification_id_key", notificationId);
        intent.putExtra("view_id_key", clickViewId);
        intent.putExtra("cancel_mode_key", cancelMode);
    }

    /**
     * 显示通知
     */

    public void show() {
        // Registers before posting, so a click that arrives right after notify already finds this
        // instance in the registry.
        if (null == this.notification) {
            build();
        }
        NotificationRegistry notificationRegistry = InstanceCache.getInstance(NotificationRegistry.class);
        notificationRegistry.register(this);
        post();
    }

    /**
     * Posts the Notification from the last build(), so build() or show() must have run first.
     */
    public void post() {
        NotificationManager notificationManager = (NotificationManager) AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    public RemoteViews getRemoteViews() {
        return remoteViews;
    }

    /**
     * 取消通知
     */

    public void cancel2() {
        NotificationRegistry notificationRegistry = InstanceCache.getInstance(NotificationRegistry.class);
        notificationRegistry.unregister(this);

        NotificationManager manager = (NotificationManager) AppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    /**
     * 把文字、点击事件和图片设置到RemoteViews上
     */
    private void applyViews(RemoteViews contentView) {
        // Without a listener or click ids, no view gets a click intent, but the texts and images
        // are still applied.
        boolean hasClicks = null != clickViewIds && listener != null;
        for (int j = 0; j < textViewTexts.size(); j++) {
            contentView.setTextViewText(textViewTexts.keyAt(j), textViewTexts.valueAt(j));
        }

        String className = hasClicks ? listener.getClass().getName() : null;
        // 为每个可点击的view设置点击事件
        for (int clickViewId : hasClicks ? clickViewIds : new int[0]
                ) {
            // Each clickable view gets its own intent with its own view id, so the handler can
            // tell a button from the body.
            Intent intent = new Intent(context, useDaemonService ? NotificationIntentDaemonService.class : NotificationIntentMainService.class);
            putNotificationExtras(intent, clickViewId);
            intent.putExtra("class_name_key", className);
            PendingIntent pendingIntent = PendingIntent.getService(context, requestCodeCounter++,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            contentView.setOnClickPendingIntent(clickViewId, pendingIntent);
        }
        if(null != imageResources){
            for (int i = 0; i < imageResources.size(); i++) {
                contentView.setImageViewResource(imageResources.keyAt(i), imageResources.valueAt(i));
            }
        }

        if(null != this.booleanAttributes){
            for (int i = 0; i < booleanAttributes.size(); i++) {
                Triple<Integer, String, Boolean> booleanAttribute = booleanAttributes.get(i);
                contentView.setBoolean(booleanAttribute.first, booleanAttribute.second, booleanAttribute.third);
            }
        }
    }

    void dispatchClick(int viewId, Context context) {
        if (null != listener) {
            listener.onEvent(viewId, context);
        }
    }

    /**
     * ACTION_CLOSE_SYSTEM_DIALOGS makes the system collapse the status bar panel, so the user sees
     * what the click opened.
     */
    public static void sendCloseSystemDialogs(Context context) {
        Intent closeDialogIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeDialogIntent);
    }
}
