package com.welnetra.master.boostbox.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoostDatabaseTest {
    private final List<Integer> events = new ArrayList<>();

    /**
     * The database stays open across the tests of one sandbox, as across the screens of one
     * process.
     */
    @Before
    public void emptyDatabase() {
        BoostDatabase db = BoostDatabase.getInstance();
        for (Shortcut box : db.getShortcuts()) {
            db.removeCategory(box.category);
        }
        db.getEvents().addListener((sender, event, args) -> events.add(event));
    }

    @Test
    public void renameAndDeleteTouchOnlyTheirBox() {
        BoostDatabase db = BoostDatabase.getInstance();
        db.addShortcut(2, "Games");
        db.addApp(2, "com.example.chess");
        db.addApp(2, "com.example.golf");
        db.setShortcutApps(2, Arrays.asList("com.example.chess", "com.example.golf"));
        db.addShortcut(3, "Music");
        db.addApp(3, "com.example.radio");

        db.renameShortcut(2, "Play");
        assertEquals("Play", db.getShortcutName(2));
        assertFalse(db.hasShortcutNamed("Games"));
        assertEquals("Music", db.getShortcutName(3));
        assertEquals(Arrays.asList("com.example.chess", "com.example.golf"), db.getShortcutApps(2));

        db.removeCategory(2);
        assertFalse(db.hasShortcut(2));
        assertEquals(0, db.countAppsInCategory(2));
        assertFalse(db.hasApp("com.example.chess"));
        assertEquals(-1, db.getCategoryOfApp("com.example.golf"));
        assertTrue(db.hasShortcut(3));
        assertEquals(3, db.getCategoryOfApp("com.example.radio"));
        assertEquals(4, db.getNextCategory());
        // Listeners heard each change: box added (2), apps added (3), renamed (5), deleted (1).
        assertEquals(Arrays.asList(2, 3, 3, 2, 3, 5, 1), events);
    }
}
