package com.welnetra.master.shortcut;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.welnetra.base.AppContext;
import com.welnetra.base.util.Prefs;

import java.util.Collections;
import java.util.UUID;

/**
 * A shortcut on the launcher's home screen, known by its label and the intent it opens. The
 * launcher keeps it: from Android 8 the pinned shortcuts of ShortcutManager, before that the
 * INSTALL_SHORTCUT and UNINSTALL_SHORTCUT broadcasts.
 */
public class Shortcut {
    static final String ACTION_INSTALL = "com.android.launcher.action.INSTALL_SHORTCUT";
    static final String ACTION_UNINSTALL = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private String name;
    private Bitmap icon;
    private final Intent intent;

    Shortcut(String name, Bitmap icon, Intent intent) {
        this.name = name;
        this.icon = icon;
        this.intent = intent;
    }

    static boolean isPinnable() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public boolean exists() {
        if (isPinnable()) {
            return findPinned() != null;
        }
        return findInLauncher();
    }

    /**
     * Asks the launcher to add the shortcut; the launcher may ask the user first.
     */
    public void create() {
        if (isPinnable()) {
            // A fresh id each time: a removed shortcut stays disabled on the launcher under its id.
            ShortcutInfo.Builder builder = new ShortcutInfo.Builder(AppContext.getAppContext(),
                    UUID.randomUUID().toString());
            manager().requestPinShortcut(describe(builder), null);
        } else {
            Intent request = legacyRequest(ACTION_INSTALL);
            request.putExtra("duplicate", false);
            if (icon != null) {
                request.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            }
            AppContext.getAppContext().sendBroadcast(request);
        }
    }

    /**
     * False when the launcher can't rename in place; the shortcut then keeps its old label.
     */
    public boolean rename(String newName) {
        ShortcutInfo pinned = isPinnable() ? findPinned() : null;
        if (pinned == null) {
            return false;
        }
        String oldName = name;
        name = newName;
        boolean updated = manager().updateShortcuts(Collections.singletonList(
                describe(new ShortcutInfo.Builder(AppContext.getAppContext(), pinned.getId()))));
        if (!updated) {
            name = oldName;
        }
        return updated;
    }

    public void remove() {
        if (isPinnable()) {
            ShortcutInfo pinned = findPinned();
            if (pinned != null) {
                manager().disableShortcuts(Collections.singletonList(pinned.getId()));
            }
        } else {
            AppContext.getAppContext().sendBroadcast(legacyRequest(ACTION_UNINSTALL));
        }
    }

    public void updateIcon(Bitmap icon) {
        this.icon = icon;
        if (isPinnable()) {
            ShortcutInfo pinned = findPinned();
            if (pinned != null) {
                manager().updateShortcuts(Collections.singletonList(
                        describe(new ShortcutInfo.Builder(AppContext.getAppContext(), pinned.getId()))));
            }
        } else if (exists()) {
            // The broadcasts can't change an icon: the shortcut is put up again with the new one.
            remove();
            create();
        }
    }

    private Intent legacyRequest(String action) {
        Intent request = new Intent(action);
        request.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        request.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        return request;
    }

    @TargetApi(26)
    private ShortcutManager manager() {
        return AppContext.getAppContext().getSystemService(ShortcutManager.class);
    }

    @TargetApi(26)
    private ShortcutInfo describe(ShortcutInfo.Builder builder) {
        builder.setShortLabel(name).setIntent(intent);
        if (icon != null) {
            builder.setIcon(Icon.createWithBitmap(icon));
        }
        return builder.build();
    }

    /**
     * The enabled pinned shortcut with this label that opens the same activity with the same
     * extras, or null.
     */
    @TargetApi(26)
    private ShortcutInfo findPinned() {
        for (ShortcutInfo info : manager().getPinnedShortcuts()) {
            if (info.isEnabled() && info.getShortLabel() != null && info.getShortLabel().toString().equals(name)
                    && sameTarget(info.getIntent(), intent)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Before Android 8: the home app's favorites table, read through its provider that asks for
     * READ_SETTINGS. A launcher that can't be read leaves the shortcut_read_failed_log flag.
     */
    private boolean findInLauncher() {
        Cursor cursor = null;
        try {
            PackageManager pm = AppContext.getPackageManager();
            Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            String launcher = pm.resolveActivity(home, 0).activityInfo.packageName;
            ProviderInfo[] providers = pm.getPackageInfo(launcher, PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                if (provider.readPermission == null || !provider.readPermission.endsWith("READ_SETTINGS")) {
                    continue;
                }
                cursor = AppContext.getContentResolver().query(
                        Uri.parse("content://" + provider.authority + "/favorites?notify=true"),
                        new String[]{"intent"}, "title=?", new String[]{name}, null);
                while (cursor != null && cursor.moveToNext()) {
                    String uri = cursor.getString(0);
                    if (uri != null && sameTarget(Intent.parseUri(uri, 0), intent)) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            Prefs.putBooleanIn("default", "shortcut_read_failed_log", true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    static boolean sameTarget(Intent a, Intent b) {
        if (a == null || b == null) {
            return false;
        }
        ComponentName ca = a.getComponent();
        if (ca == null || !ca.equals(b.getComponent())) {
            return false;
        }
        Bundle ea = a.getExtras();
        Bundle eb = b.getExtras();
        int na = ea == null ? 0 : ea.size();
        int nb = eb == null ? 0 : eb.size();
        if (na != nb) {
            return false;
        }
        if (eb != null) {
            for (String key : eb.keySet()) {
                if (!String.valueOf(eb.get(key)).equals(String.valueOf(ea.get(key)))) {
                    return false;
                }
            }
        }
        return true;
    }
}
