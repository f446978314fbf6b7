/*
 * Click callback; NotificationRegistry invokes onEvent reflectively by that exact name.
 */
package com.welnetra.master.notification;

import android.content.Context;

import com.welnetra.base.annotation.DoNotObfuscateM;

public interface NotificationClickListener {
    @DoNotObfuscateM
    void onEvent(int viewId, Context context);
}
