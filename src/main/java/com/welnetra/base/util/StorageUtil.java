/*
 * Finds storage volume paths and reports their mount state and capacity through Environment and
 * StatFs. The primary external path comes from Environment, and a secondary card path comes from
 * the SECONDARY_STORAGE environment variable. getStoragePaths lists the primary path and adds the
 * secondary one only after isSecondaryStorageMounted agrees and a marker file can be created
 * there. Byte counts come from one StatFs query per call, multiplying block size by block count.
 */
package com.welnetra.base.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.welnetra.base.Asserts;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class StorageUtil {
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    public static String getSecondaryStoragePath() {
        Map<String, String> env = System.getenv();
        if (env == null) {
            return null;
        }
        
        // SECONDARY_STORAGE may hold a colon-separated list; a value without a colon, or a missing
        // variable giving null, is returned unchanged.
        String path = env.get("SECONDARY_STORAGE");
        if (path == null || !path.contains(":")) {
            return path;
        }
        
        String[] paths = path.split(":");
        if (paths != null && paths.length > 0) {
            // Only the first entry is used, so "/storage/sdcard1:/storage/usbotg" yields
            // "/storage/sdcard1".
            return paths[0];
        }
        
        return null;
    }
    
    public static ArrayList<String> getStoragePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        
        String path = getExternalStoragePath();
        if (!StringUtils.isEmpty(path)) {
            paths.add(path);
        }
        
        if (isSecondaryStorageMounted()) {
            path = getSecondaryStoragePath();
            if (!StringUtils.isEmpty(path)) {
                // The secondary path is added only when FileUtils.touchFile reports success for a
                // ".myclean" file inside it.
                File file = new File(path, ".myclean");
                if (FileUtils.touchFile(file)) {
                    paths.add(path);
                }
            }
        }
        
        return paths;
    }
    
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isSecondaryStorageMounted() {
        // A secondary volume is counted only while primary external storage is mounted.
        if (!isExternalStorageMounted()) {
            return false;
        }
        
        String path = getSecondaryStoragePath();
        if (path == null) {
            return false;
        }
        
        String externalStorage = getExternalStoragePath();
        // A secondary path equal to the primary one is the same volume, so it is not counted
        // twice.
        if (externalStorage == null || externalStorage.equals(path)) {
            return false;
        }
        
        String state = "";
        File file = new File(path);
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            state = Environment.getStorageState(file);
        } else if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            state = Environment.getExternalStorageState(file);
        }
        
        // An empty state means no per-volume state query ran, so readability alone decides.
        if (!StringUtils.isEmpty(state) && !Environment.MEDIA_MOUNTED.equals(state)) {
            return false;
        }

        return file.canRead();
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long readAvailableBytes(String path) {
        long size = 0;
        try {
            final StatFs statFs = new StatFs(path);
            // The long-returning StatFs getters are used from Jelly Bean MR2 on; older SDKs use
            // the int getters, widened to long before the multiply.
            long blockSize = SdkVersion.isSdkAtLeast(
                    Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getBlockSizeLong() : statFs.getBlockSize();
            long blocks = SdkVersion.isSdkAtLeast(
                    Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getAvailableBlocksLong() : statFs.getAvailableBlocks();
            // For example a 4096-byte block size with 1000 free blocks gives 4096000 bytes.
            size = blockSize * blocks;
        } catch (Exception e) {
            // If Asserts.rethrow returns, size is still 0 and that is the result.
            Asserts.rethrow(e);
        }
        return size;
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static long readTotalBytes(String path) {
        long size = 0;
        try {
            final StatFs statFs = new StatFs(path);
            long blockSize = SdkVersion.isSdkAtLeast(
                    Build.VERSION_CODES.KITKAT) ? statFs.getBlockSizeLong() : statFs.getBlockSize();
            long blocks = SdkVersion.isSdkAtLeast(
                    Build.VERSION_CODES.KITKAT) ? statFs.getBlockCountLong() : statFs.getBlockCount();
            size = blockSize * blocks;
        } catch (Exception e) {
            Asserts.rethrow(e);
        }
        return size;
    }

    public static long getAvailableBytes(String path) {
        return readAvailableBytes(path);
    }
    
    public static long getTotalBytes(String path) {
        return readTotalBytes(path);
    }
    
    public static long getDataAvailableBytes() {
        return readAvailableBytes(Environment.getDataDirectory().getAbsolutePath());
    }
    
    public static long getDataTotalBytes() {
        return readTotalBytes(Environment.getDataDirectory().getAbsolutePath());
    }
    
    public static long getExternalAvailableBytes() {
        // Returns 0 when unmounted without asking StatFs about the path.
        if (!isExternalStorageMounted()) {
            return 0;
        }
        
        return readAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
    
    public static long getExternalTotalBytes() {
        if (!isExternalStorageMounted()) {
            return 0;
        }
        
        return readTotalBytes(Environment.getExternalStorageDirectory().getAbsolutePath());
    }
}
