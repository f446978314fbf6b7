/*
 * A box entry built on Shortcut that records its page and whether createShortcut's result for its
 * category and name exists.
 */
package com.welnetra.master.boostbox;

import android.graphics.Bitmap;

import com.welnetra.master.boostbox.apps.Shortcut;

class BoostBoxAppItem extends Shortcut {

    final BoostBoxManagePage page;

    public BoostBoxAppItem(BoostBoxManagePage page, int category, String name) {
        super(category, name);
        this.page = page;
        created = BoostBoxUtil.createShortcut(category, name, (Bitmap) null).exists();
    }

    boolean created;
}
