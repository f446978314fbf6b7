/*
 * Keeps shown AppNotification objects by notification id and turns click intents from the
 * notification services into listener calls. A click for a registered id goes to that object's
 * listener, and the object is then unregistered. For any other id, the listener class named in the
 * intent is checked, instantiated and called by reflection. In both paths, a cancel mode of 1
 * first removes the notification and collapses the shade.
 */
package com.welnetra.master.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.util.Reflect;

public class NotificationRegistry {

    private static final String logTag = NotificationRegistry.class.getSimpleName();
    private SparseArray<AppNotification> notifications = new SparseArray<AppNotification>();

    private NotificationRegistry() {

    }

    public void register(AppNotification notification) {
        if (null != notification) {
            Logger.info(logTag, "register notification which id is :" + notification.getId());
            // put replaces any entry with the same id, so a later notification with a shared id
            // takes over its clicks.
            notifications.put(notification.getId(), notification);
        }
    }

    public void unregister(AppNotification notification) {
        if (null != notification) {
            notifications.remove(notification.getId());
        }
    }

    private static boolean isClickListenerClass(String className) {
        try {
            // initialize is false, so the class is only loaded and checked here; its static
            // initializers run later, when it is instantiated after passing.
            Class<?> clazz = Class.forName(className, false, NotificationRegistry.class.getClassLoader());
            return NotificationClickListener.class.isAssignableFrom(clazz);
        } catch (ClassNotFoundException e) {
            return false;
        } catch (LinkageError e) {
            return false;
        }
    }

    private void cancelSystemNotification(Context context, int notificationId) {
        Asserts.checkStateWithMessage(context != null, "context can't be null");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * 处理来自通知栏的点击intent
     * @return true: 来自通知栏的点击已被分发, false: 其他情况
     */
    public boolean handleIntent(Context context, Intent intent) {
        boolean result = false;
        // do/while(false) lets each failed check break straight to the return with result still
        // false.
        do {
            String from = intent.getStringExtra("from_where_key");
            if (null == from || !from.equals("from_notification")) {
                break;
            }

            // Missing extras read as 0; the body intent uses -1, so a viewId of 0 means the view
            // id extra was absent.
            int notificationId = intent.getIntExtra("notification_id_key", 0);
            int viewId = intent.getIntExtra("view_id_key", 0);
            int cancelMode = intent.getIntExtra("cancel_mode_key", 0);
            Logger.info(logTag, "onIntent notificationId: " + notificationId + " viewId: " + viewId + " cancelMode: " + cancelMode);

            if (viewId == 0) {
                Logger.errorMessage(logTag, "viewId is 0");
                break;
            }

            // Mode 2, or any value other than 1, leaves the notification posted and the shade
            // open.
            if (cancelMode == 1) {
                cancelSystemNotification(context, notificationId);
                //收起通知栏
                AppNotification.sendCloseSystemDialogs(context);
            }

            AppNotification notification = notifications.get(notificationId);
            if (null != notification) {
                notification.dispatchClick(viewId, context);
                // After unregistering, a second click on a notification that stays posted takes
                // the reflection path.
                unregister(notification);
            } else {
                String className = intent.getStringExtra("class_name_key");
                Asserts.checkArgument(notificationId != 0);
                Logger.info(logTag, "using reflection: " + className);
                if (TextUtils.isEmpty(className)) {
                    Logger.warn(logTag, "className is null or empty");
                    break;
                }
                Logger.info(logTag, "className is: " + className);
                if (!isClickListenerClass(className)) {
                    Logger.warn(logTag, "className is not a NotificationClickListener: " + className);
                    break;
                }
                // The class is instantiated with no constructor arguments.
                Object clickListener = Reflect.newInstanceByName(className, new Object[0]); // 通过类名反射获得点击事件的实例
                if (null != clickListener) {
                    result = true;
                }
                Asserts.checkArgument(result);
                if (null != clickListener) {
                    try {
                        // getDeclaredMethod finds only methods declared by the class itself, so
                        // onEvent must be declared there, not just inherited.
                        clickListener.getClass().getDeclaredMethod("onEvent", int.class, Context.class).invoke(clickListener,
                                viewId, context);
                    } catch (Throwable throwable) {
                        Asserts.rethrowUnchecked(throwable);
                        throwable.printStackTrace();
                    }

                }
            }

            result = true;

        } while (false);
        return result;

    }
}
