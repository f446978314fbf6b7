package com.welnetra.master.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherShortcuts.class)
public class ShortcutTest {

    /**
     * The launcher (Robolectric's ShortcutManager) keeps the pinned shortcuts; a shortcut is known
     * by its label and by the activity and extras it opens.
     */
    @Test
    public void pinnedShortcutIsFoundRenamedReiconedAndRemoved() {
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Shortcut games = box("Games", 2, icon);
        games.create();
        box("Games", 3, icon).create();

        assertTrue(box("Games", 2, null).exists());
        assertFalse(box("Games", 5, null).exists());
        assertFalse(box("Play", 2, null).exists());

        assertTrue(box("Games", 2, null).rename("Play"));
        assertTrue(box("Play", 2, null).exists());
        assertFalse(box("Games", 2, null).exists());
        assertTrue(box("Games", 3, null).exists());
        assertFalse(box("Music", 4, null).rename("Radio"));

        box("Play", 2, null).updateIcon(icon);
        assertEquals(2, pinned().size());

        box("Play", 2, null).remove();
        assertFalse(box("Play", 2, null).exists());
        assertTrue(box("Games", 3, null).exists());
        // Put up again, it is a new shortcut on the launcher.
        box("Play", 2, icon).create();
        assertTrue(box("Play", 2, null).exists());
    }

    private static Shortcut box(String name, int category, Bitmap icon) {
        return new ShortcutBuilder().setName(name).setIcon(icon).setActivity(Activity.class)
                .putExtra("CUSTOM_EXTRA_CATEGORY", category).build();
    }

    private static List<ShortcutInfo> pinned() {
        return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }
}
