package com.welnetra.master.fileclean;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Environment;

import com.welnetra.base.MainThread;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.memboost.RunningApps;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Lays out files on the test's external storage and installs packages for the junk-clean tests.
 */
public final class JunkFixture {
    private JunkFixture() {
    }

    /**
     * What the process start does for the jobs: load the scanner's library and start the main
     * thread's queue.
     */
    public static void prepare() {
        System.loadLibrary("gulper");
        MainThread.init();
    }

    /**
     * prepare(), then the main process's start of the daemon, which it waits to be bound to
     * (DaemonLoopback stands in for the daemon's process).
     */
    public static void prepareWithDaemon() {
        prepare();
        DaemonLoopback loopback = new DaemonLoopback(DaemonService.class);
        DaemonService.startWithoutCallback();
        RunningApps.await("the daemon", loopback::isConnected);
    }

    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    public static File write(String path, int bytes) throws IOException {
        File file = new File(storage(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** An installed app whose cache the system reports at this size. */
    public static void install(String packageName, String label, long cacheBytes) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(packageName);
        stats.cacheSize = cacheBytes;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

}
