package com.welnetra.master.base.androidsettings.auto;

import android.content.Intent;

import com.welnetra.base.AppContext;

/**
 * Opens a settings screen from any context, in a task of its own.
 */
public final class ActivityLaunchpad {
    private ActivityLaunchpad() {
    }

    public static void launch(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getAppContext().startActivity(intent);
    }
}
