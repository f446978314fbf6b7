package com.welnetra.master.memboost.utils.killer.superboost.forcestop;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.welnetra.master.base.androidsettings.auto.AutoExecutor;

/**
 * Runs once the user has turned the service on in the accessibility settings: when the page shows
 * the service's description, it goes back to the app.
 */
public class SettingsPageWatcher extends AutoExecutor {
    private String description;

    @Override
    protected void onStart(String text) {
        description = text;
    }

    @Override
    protected void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = getService().getRootInActiveWindow();
        if (root != null && description != null && shows(root, description)) {
            getService().performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
            finish(20003);
        }
    }

    private static boolean shows(AccessibilityNodeInfo node, String text) {
        if (node.getText() != null && text.contentEquals(node.getText())) {
            return true;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            if (child != null && shows(child, text)) {
                return true;
            }
        }
        return false;
    }
}
