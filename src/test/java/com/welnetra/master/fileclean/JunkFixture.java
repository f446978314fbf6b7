package com.welnetra.master.fileclean;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.welnetra.base.MainThread;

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

    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

}
