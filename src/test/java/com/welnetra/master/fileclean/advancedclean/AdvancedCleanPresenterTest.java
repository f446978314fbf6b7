package com.welnetra.master.fileclean.advancedclean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.fileclean.JunkFixture;
import com.welnetra.master.memboost.RunningApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdvancedCleanPresenterTest {
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        JunkFixture.prepareWithDaemon();
    }

    @Test
    public void scanFindsAndLabelsApksAndCleanDeletesTheSelected() throws Exception {
        File temp = JunkFixture.write("Download/part.tmp", 300);
        File apk = JunkFixture.write("Download/game.apk", 200);
        // A small APK built by aapt: package com.example.tiny, label "Tiny Notes", not installed.
        File notes = new File(apk.getParentFile(), "notes.apk");
        try (InputStream in = getClass().getResourceAsStream("notes.apk")) {
            Files.copy(in, notes.toPath());
        }
        File sent = JunkFixture.write("WhatsApp/Media/WhatsApp Images/Sent/IMG-1.jpg", 100);

        AdvancedCleanPresenter presenter = InstanceCache.getInstance(AdvancedCleanPresenter.class);
        presenter.addListener((sender, event, args) -> events.add(event));
        presenter.start();
        RunningApps.await("the scan", () -> events.contains(3));

        AppItem root = presenter.getRootItem();
        AppItem temps = group(root, 5);
        assertEquals("Temporary files", temps.getValue(1, ""));
        assertEquals(temp.getPath(), temps.getChild(0).getValue(4, ""));
        assertTrue(temps.getChild(0).isSelected());
        // APKs are named from their label and status; one that does not parse is named as damaged
        // and is not selected with its group.
        AppItem apks = group(root, 6);
        assertEquals("APK files", apks.getValue(1, ""));
        AppItem damaged = item(apks, apk);
        assertEquals("Damaged APK", damaged.getValue(1, ""));
        assertFalse(damaged.isSelected());
        AppItem parsed = item(apks, notes);
        assertEquals("Tiny Notes", parsed.getValue(1, ""));
        assertEquals("Not installed", parsed.getValue(9, ""));
        assertTrue(parsed.isSelected());
        // Level-1 app rules group under the package, named from the app list.
        AppItem whatsapp = group(root, 11);
        assertEquals("WhatsApp", whatsapp.getValue(1, ""));
        assertEquals("Sent media", whatsapp.getChild(0).getValue(1, ""));
        assertEquals(3, presenter.getCount());

        presenter.pause();
        RunningApps.await("the clean", () -> events.contains(13));

        assertFalse(temp.exists());
        assertFalse(sent.exists());
        assertTrue(apk.exists());
        assertFalse(notes.exists());
        assertNull(temps.getParent());
        assertEquals(root, apks.getParent());
    }

    private static AppItem item(AppItem group, File file) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChild(i).getValue(4, "").equals(file.getPath())) {
                return group.getChild(i);
            }
        }
        throw new AssertionError("no item for " + file);
    }

    private static AppItem group(AppItem root, int type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChild(i).getValue(13, 0) == type) {
                return root.getChild(i);
            }
        }
        throw new AssertionError("no group of type " + type);
    }
}
