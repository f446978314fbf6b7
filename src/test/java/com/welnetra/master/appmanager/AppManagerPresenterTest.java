package com.welnetra.master.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.master.base.item.AppItem;
import com.welnetra.master.memboost.RunningApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppManagerPresenterTest {
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private final ObjectListener listener = (sender, event, args) -> events.add(event);

    /**
     * As the app's start does: task results and progress come back in order on the main thread.
     */
    @Before
    public void start() {
        MainThread.init();
    }

    /**
     * As the scene does when it is left: the presenter is cached across tests.
     */
    @After
    public void leave() {
        AppManagerPresenter presenter = InstanceCache.getInstance(AppManagerPresenter.class);
        presenter.removeListener(listener);
        presenter.release();
    }

    @Test
    public void scanGroupsInstalledAppsWithTheirSizes() throws Exception {
        install("com.example.notes", "Notes", 0, 2000, 400, 600);
        install("com.example.game", "Game", 0, 6000, 1000, 2000);
        install("com.vendor.zeta", "Zeta", ApplicationInfo.FLAG_SYSTEM, 500, 0, 0);
        install("com.vendor.alpha", "alpha", ApplicationInfo.FLAG_SYSTEM, 300, 100, 300);
        // Listed as "cannot disable" in the shipped app list settings.
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM, 100, 0, 0);

        AppItem root = scan();

        assertEquals(3, root.getChildCount());
        // User apps: largest first, shown expanded, each with code + cache + data as its size.
        AppItem user = root.getChild(0);
        assertEquals("User apps", user.getValue(1, ""));
        assertTrue(user.isExpanded());
        assertApp(user.getChild(0), "com.example.game", "Game", 9000, 1);
        assertApp(user.getChild(1), "com.example.notes", "Notes", 3000, 1);
        // System apps: by name whatever the case, collapsed.
        AppItem system = root.getChild(1);
        assertEquals("System apps", system.getValue(1, ""));
        assertTrue(system.isCollapsed());
        assertApp(system.getChild(0), "com.vendor.alpha", "alpha", 700, 2);
        assertApp(system.getChild(1), "com.vendor.zeta", "Zeta", 500, 2);
        AppItem fixed = root.getChild(2);
        assertEquals("Cannot be disabled", fixed.getValue(1, ""));
        assertApp(fixed.getChild(0), "com.android.settings", "Settings", 100, 3);
    }

    @Test
    public void aSecondScanListsEachGroupOnce() throws Exception {
        install("com.example.notes", "Notes", 0, 2000, 400, 600);
        AppItem root = scan();
        events.clear();
        InstanceCache.getInstance(AppManagerPresenter.class).start();
        RunningApps.await("the second scan's result", () -> events.contains(3));
        assertEquals(1, root.getChildCount());
    }

    @Test
    public void appsTheUserEnabledAreListedAndAppsTheUserDisabledAreNot() throws Exception {
        install("com.example.notes", "Notes", 0, 2000, 400, 600);
        install("com.example.game", "Game", 0, 6000, 1000, 2000);
        // The settings the system keeps for an app the user enabled again and one the user disabled.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo("com.example.notes").applicationInfo.enabledSetting =
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        shadowOf(pm).getInternalMutablePackageInfo("com.example.game").applicationInfo.enabledSetting =
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;

        AppItem user = scan().getChild(0);
        assertEquals(1, user.getChildCount());
        assertApp(user.getChild(0), "com.example.notes", "Notes", 3000, 1);
    }

    private AppItem scan() {
        AppManagerPresenter presenter = InstanceCache.getInstance(AppManagerPresenter.class);
        presenter.create();
        presenter.addListener(listener);
        presenter.start();
        RunningApps.await("the scan's result", () -> events.contains(3));
        return (AppItem) presenter.getResult();
    }

    private static void assertApp(AppItem item, String pkg, String label, long size, int mode) {
        assertEquals(pkg, item.getValue(0, ""));
        assertEquals(label, item.getValue(1, ""));
        assertEquals(Long.valueOf(size), item.getValue(3, 0L));
        assertEquals(Integer.valueOf(mode), item.getValue(4, 0));
    }

    /** An app whose package file exists, with the sizes the system reports for it. */
    public static void install(String pkg, String label, int flags, long code, long cache, long data)
            throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        apk.createNewFile();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.enabled = true;
        info.applicationInfo.sourceDir = apk.getPath();
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.cacheSize = cache;
        stats.dataSize = data;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }
}
