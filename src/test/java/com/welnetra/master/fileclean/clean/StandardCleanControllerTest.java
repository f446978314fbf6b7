package com.welnetra.master.fileclean.clean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.FileUtils;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.fileclean.JunkFixture;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.memboost.model.applist.CleanWhiteList;
import com.welnetra.master.utils.HistoryClearStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class StandardCleanControllerTest {
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        JunkFixture.prepareWithDaemon();
    }

    @Test
    public void scanFindsTheJunkByTheShippedRulesAndCleanDeletesIt() throws Exception {
        File shared = JunkFixture.write("WhatsApp/.Shared/photo.bin", 3000).getParentFile();
        File trash = JunkFixture.write("WhatsApp/.trash/old.bin", 1000).getParentFile();
        File fbTemp = JunkFixture.write("com.facebook.katana/fb_temp/upload.bin", 2000).getParentFile();
        File fbLog = JunkFixture.write("Android/data/com.facebook.katana/files/session.log", 500);
        File spotify = JunkFixture.write("Android/data/com.spotify.music/files/spotifycache/track.bin", 4000);
        // The system's sizes of the apps' caches; 12288 bytes count as empty.
        JunkFixture.install("com.facebook.katana", "Facebook", 3000);
        JunkFixture.install("com.spotify.music", "Spotify", 5000);
        JunkFixture.install("com.example.maps", "Maps", 7000);
        JunkFixture.install("com.example.notes", "Notes", 12288);
        CleanWhiteList whiteList = InstanceCache.getInstance(CleanWhiteList.class);
        whiteList.getTracker();
        RunningApps.await("the whitelist", whiteList::isDirty);
        whiteList.addApp("com.spotify.music");

        StandardCleanController controller = InstanceCache.getInstance(StandardCleanController.class);
        controller.addListener((sender, event, args) -> events.add(event));
        controller.start();
        RunningApps.await("the scan", () -> events.contains(3));

        AppItem root = controller.getRootNode();
        assertEquals(3, root.getChildCount());
        // The app caches come first, largest first with their total; the whitelisted app's and the
        // empty one's are left out.
        AppItem caches = root.getChild(0);
        assertEquals("System cache", caches.getValue(1, ""));
        assertEquals(Long.valueOf(10000), caches.getValue(3, 0L));
        assertEquals(2, caches.getChildCount());
        assertEquals("Maps", caches.getChild(0).getValue(1, ""));
        assertEquals(Long.valueOf(7000), caches.getChild(0).getValue(3, 0L));
        assertEquals("com.facebook.katana", caches.getChild(1).getValue(0, ""));
        assertEquals(Long.valueOf(3000), caches.getChild(1).getValue(3, 0L));
        // Then the residual group: packages that are not installed, named from the app list.
        AppItem residual = root.getChild(1);
        assertEquals(3, (int) residual.getValue(13, 0));
        AppItem whatsapp = residual.getChild(0);
        assertEquals("com.whatsapp", whatsapp.getValue(0, ""));
        assertEquals("WhatsApp (residual)", whatsapp.getValue(1, ""));
        assertEquals("App cache", whatsapp.getChild(0).getValue(1, ""));
        assertEquals(shared.getPath(), whatsapp.getChild(0).getChild(0).getValue(4, ""));
        assertEquals("Temporary files", whatsapp.getChild(1).getValue(1, ""));
        // Installed packages stand under the root with their label; the whitelisted one is left out.
        AppItem facebook = root.getChild(2);
        assertEquals("Facebook", facebook.getValue(1, ""));
        assertEquals(2, facebook.getChildCount());
        // Sizes count the folders' own entries too; the app caches add their group's total.
        long junk = FileUtils.sizeOf(shared.getPath()) + FileUtils.sizeOf(trash.getPath())
                + FileUtils.sizeOf(fbTemp.getPath()) + fbLog.length() + 10000;
        assertEquals(junk, controller.getStartTime());
        assertEquals(junk, controller.getElapsedTime());
        assertEquals(5, controller.getCount());

        controller.pause();
        RunningApps.await("the clean", () -> events.contains(13));

        assertFalse(shared.exists());
        assertFalse(trash.exists());
        assertFalse(fbTemp.exists());
        assertFalse(fbLog.exists());
        assertTrue(spotify.exists());
        assertEquals(0, root.getChildCount());
        assertEquals(junk, controller.getTotal());
        assertEquals(junk, HistoryClearStore.getHistoryClearSize());
        assertNull(InstanceCache.getInstance(StandardCleanController.class).residualGroup.getParent());
    }
}
