package com.welnetra.master.base.androidsettings.auto;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's side of the accessibility service for tests: the user has turned the service on, and
 * each screen shown is one node tree, its taps recorded.
 */
public final class SettingsScreen {
    public final AutoExecutorService service;
    public final List<String> taps = new ArrayList<>();

    public SettingsScreen() {
        service = Robolectric.setupService(AutoExecutorService.class);
        service.onServiceConnected();
    }

    /** Shows a screen holding a line of text. */
    public void showText(String text) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo line = AccessibilityNodeInfo.obtain();
        line.setText(text);
        shadowOf(root).addChild(line);
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    /** Shows a screen holding one enabled button per view id. */
    public void show(String... viewIds) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        for (final String id : viewIds) {
            AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
            button.setViewIdResourceName(id);
            button.setEnabled(true);
            shadowOf(button).setOnPerformActionListener((action, arguments) -> {
                taps.add(id);
                return true;
            });
            shadowOf(root).addChild(button);
        }
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
    }

    /** The next page the service opened, or null. */
    public Intent nextPage() {
        return shadowOf(service).getNextStartedActivity();
    }

    public List<Integer> globalActions() {
        return shadowOf(service).getGlobalActionsPerformed();
    }
}
