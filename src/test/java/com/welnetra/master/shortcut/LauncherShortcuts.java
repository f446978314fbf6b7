package com.welnetra.master.shortcut;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowShortcutManager;

import java.util.List;

/**
 * Robolectric's ShortcutManager as the launcher, with one fix: a disabled pinned shortcut reads as
 * disabled (isEnabled() false), as it does on a device.
 */
@Implements(ShortcutManager.class)
public class LauncherShortcuts extends ShadowShortcutManager {
    /** ShortcutInfo.FLAG_DISABLED, a hidden constant of the platform. */
    private static final int FLAG_DISABLED = 1 << 6;

    @Implementation
    @Override
    protected void disableShortcuts(List<String> shortcutIds) {
        for (ShortcutInfo info : getPinnedShortcuts()) {
            if (shortcutIds.contains(info.getId())) {
                info.addFlags(FLAG_DISABLED);
            }
        }
        super.disableShortcuts(shortcutIds);
    }
}
