package com.welnetra.master.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.welnetra.base.AppContext;

/**
 * Describes a home-screen shortcut: its label, its icon and the activity it opens with its extras.
 */
public class ShortcutBuilder {
    private String name;
    private Bitmap icon;
    private final Intent intent = new Intent(Intent.ACTION_MAIN);

    public ShortcutBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A null icon still gives a shortcut that can be looked up, renamed or removed.
     */
    public ShortcutBuilder setIcon(Bitmap icon) {
        this.icon = icon;
        return this;
    }

    public ShortcutBuilder setActivity(Class<? extends Activity> activity) {
        intent.setClassName(AppContext.getAppContext(), activity.getName());
        return this;
    }

    public ShortcutBuilder putExtra(String key, int value) {
        intent.putExtra(key, value);
        return this;
    }

    public Shortcut build() {
        return new Shortcut(name, icon, new Intent(intent));
    }
}
