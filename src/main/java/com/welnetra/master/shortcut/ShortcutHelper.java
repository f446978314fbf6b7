package com.welnetra.master.shortcut;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.welnetra.base.AppContext;
import com.welnetra.master.memboost.onetapboost.OneTapBoostActivity;

import mobi.dlclean.boost.R;

/**
 * The settings page's home-screen shortcut: one tap on it boosts memory (OneTapBoostActivity).
 */
public class ShortcutHelper {

    public static void createShortcut() {
        Resources res = AppContext.getResources();
        int size = res.getDimensionPixelSize(android.R.dimen.app_icon_size);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Drawable drawable = res.getDrawable(R.drawable.ic_notification_rocket);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(new Canvas(icon));

        Shortcut shortcut = new ShortcutBuilder()
                .setName(res.getString(R.string.notification_boost))
                .setIcon(icon)
                .setActivity(OneTapBoostActivity.class)
                .build();
        if (!shortcut.exists()) {
            shortcut.create();
        }
    }
}
