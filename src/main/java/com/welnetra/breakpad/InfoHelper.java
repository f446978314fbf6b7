/*
 * Supplies crash-handling native code with paths, limits and naming data through static methods
 * marked @CalledByNative. The crash directory, the ziptool and run_pie binaries and the bg file
 * all sit under the app's data directory. generateLogFileName builds a log name from the version
 * name, model, OS release, Wi-Fi MAC, a timestamp, the crash type and the pid, each cleaned or
 * defaulted so a failed lookup still yields a name. The static map is created once when the class
 * loads.
 */
package com.welnetra.breakpad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.chromium.base.CalledByNative;

public class InfoHelper {

    private static Map<String,String> keyValues;

    static {
        keyValues = new HashMap<String,String>();
    }

    @CalledByNative
    public static String getLogDir() {
        // Returns the data directory plus "crash" with a trailing separator, so callers can append
        // a file name directly.
        return AppContext.getAppContext().getApplicationInfo().dataDir
            + File.separator + "crash" + File.separator;
    }

    @CalledByNative
    public static long getMaxHeapSize() {
        return Runtime.getRuntime().maxMemory();
    }

    @CalledByNative
    public static String getCurrentTime() {
        // Fourteen digits, year down to second, in the device's default time zone; Locale.CHINA
        // only fixes the formatting symbols.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    @CalledByNative
    public static String getZiptoolPath() {
        return AppContext.getAppContext().getApplicationInfo().dataDir + File.separator + "ziptool";
    }

    @CalledByNative
    public static String getRunpiePath() {
        return AppContext.getAppContext().getApplicationInfo().dataDir + File.separator + "run_pie";
    }

    @CalledByNative
    public static String getBgFilePath() {
        return AppContext.getAppContext().getApplicationInfo().dataDir + File.separator + "bg";
    }

    /**
     * @return a log file name in the format
     *         LOG_version(unknown)_model_osversion_macaddress_timestamp_type_pid.log
     */
    @CalledByNative
    public static String generateLogFileName(String type, String pid) {
        // Both values go straight into the name, so null arguments are rejected before any lookup
        // runs.
        Asserts.checkState(type != null);
        Asserts.checkState(pid != null);

        // The timestamp is taken once here and used only in this name.
        String fileTimestamp = getCurrentTime();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("LOG");
        stringBuffer.append("_");
        stringBuffer.append(getAppVersionName());
        stringBuffer.append("(");
        stringBuffer.append("unknown");
        stringBuffer.append(")");
        stringBuffer.append("_");
        // Model and release are cleaned so spaces and slashes cannot break the file name; a model
        // "Model X/2" becomes "Model-X-2".
        stringBuffer.append(getSafeModel());
        stringBuffer.append("_");
        stringBuffer.append(getSafeOsVersion());
        stringBuffer.append("_");
        stringBuffer.append(getWifiMacAddress());
        stringBuffer.append("_");
        stringBuffer.append(fileTimestamp);
        stringBuffer.append("_");
        stringBuffer.append(type);
        stringBuffer.append("_");
        stringBuffer.append(pid);
        stringBuffer.append(".log");

        return stringBuffer.toString();
    }

    @CalledByNative
    public static int getSDKLevel() {
        return android.os.Build.VERSION.SDK_INT;
    }

    private static String getAppVersionName() {
        String versionName = null;
        try {
            Context context = AppContext.getAppContext();
            String packageName = context.getPackageName();
            // Any failure, including a missing package, is printed and leaves versionName null,
            // which becomes "unknown" below.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (versionName == null) {
            versionName = "unknown";
        }

        return versionName;
    }

    private static String getSafeModel() {

        String model = android.os.Build.MODEL;
        // Stays "unknown" when MODEL is null, since replaceAll then throws and the catch keeps
        // this default.
        String safeModel = "unknown";

        try {
            safeModel = model.replaceAll("[^0-9a-zA-Z-.]", "-");
        } catch (Exception e) {
        }

        return safeModel;
    }

    private static String getSafeOsVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        String safeOsVersion = "unknown";

        try {
            safeOsVersion = osVersion.replaceAll("[^0-9a-zA-Z-.]", "-");
        } catch (Exception e) {
        }
        return safeOsVersion;
    }

    private static String getWifiMacAddress() {
        String macAddress = null;

        try {
            WifiManager wf = (WifiManager)AppContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wf.getConnectionInfo();
            macAddress = wInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (macAddress == null) {
            macAddress = "";
        }

        // Colons are stripped so the MAC forms one name segment, e.g. "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff".
        macAddress = macAddress == null ? "" : macAddress.replace(":", "");
        return macAddress;
    }

    private static native void nativeRegisterKV(String key, String value);
}
