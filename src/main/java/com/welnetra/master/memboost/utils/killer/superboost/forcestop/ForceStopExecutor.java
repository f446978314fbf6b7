package com.welnetra.master.memboost.utils.killer.superboost.forcestop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.welnetra.master.base.androidsettings.auto.AutoExecutor;

import java.util.ArrayList;

/**
 * Force-stops the packages of message 30001 one by one on their app details page: taps "force
 * stop", then the dialog's OK. Sends 20005 when it begins, 20002 per package, 20003 at the end.
 */
public class ForceStopExecutor extends AutoExecutor {
    static final String FORCE_STOP_ID = "com.android.settings:id/force_stop_button";
    static final String CONFIRM_ID = "android:id/button1";

    private ArrayList<String> packages;
    private int index;
    private boolean confirming;
    private boolean opening;

    @Override
    protected void onStart(String text) {
    }

    @Override
    public void onMessage(int what, int arg1, Bundle data) {
        if (what == 30001 && getService() != null) {
            packages = data.getStringArrayList("packages");
            index = 0;
            send(20005);
            openNext();
        }
    }

    private void openNext() {
        confirming = false;
        if (index >= packages.size()) {
            getService().performGlobalAction(android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_BACK);
            finish(20003);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + packages.get(index)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Until the new page's window shows, events still come from the page just left.
        opening = true;
        getService().startActivity(intent);
    }

    @Override
    protected void onAccessibilityEvent(AccessibilityEvent event) {
        if (packages == null || getService() == null) {
            return;
        }
        AccessibilityNodeInfo root = getService().getRootInActiveWindow();
        if (root == null) {
            return;
        }
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            opening = false;
        }
        if (!confirming) {
            AccessibilityNodeInfo button = findById(root, FORCE_STOP_ID);
            if (button != null && !opening) {
                if (button.isEnabled()) {
                    confirming = true;
                    button.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                } else {
                    // already stopped
                    next();
                }
            }
        } else {
            AccessibilityNodeInfo ok = findById(root, CONFIRM_ID);
            if (ok != null) {
                ok.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                next();
            }
        }
    }

    private void next() {
        send(20002);
        index++;
        openNext();
    }

    static AccessibilityNodeInfo findById(AccessibilityNodeInfo node, String id) {
        if (id.equals(node.getViewIdResourceName())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            AccessibilityNodeInfo found = child == null ? null : findById(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
