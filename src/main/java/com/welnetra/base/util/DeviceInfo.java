/*
 * Gathers device identifiers and hardware facts for the app from the telephony and Wi-Fi services,
 * system settings, the getprop command, /proc/meminfo and Build. Lookups of identifiers swallow
 * any exception and hand back whatever they got so far, so a missing service or permission yields
 * an empty or fallback value rather than an error. The CPU ABI and total memory are read once and
 * cached in static fields, which later calls reuse. Nothing here locks, so two threads on a first
 * call may both run the lookup and the last write wins.
 */
package com.welnetra.base.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welnetra.base.Asserts;
import com.welnetra.base.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceInfo {
    /**
     * Cached ABI string; null means not yet resolved, so getCpuAbi runs its lookup while this is
     * null.
     */
    private static String cpuAbi = null;
    /**
     * Cached total RAM in bytes; zero means unknown, so a failed read leaves it zero and the next
     * call tries again.
     */
    private static long totalMemory = 0;
    
    public static String getAndroidId() {
        return Settings.Secure.getString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, including a null manager or a denied permission, skips this
            // assignment and leaves imei null.
            imei = tm.getDeviceId();
        } catch (Exception e) {
        }
        return StringUtils.nullToEmpty(imei);
    }
    
    public static String getImsi() {
        String imsi = null;
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
        }
        return StringUtils.nullToEmpty(imsi);
    }


    public static String getMacAddress2() {
        String mac = null;
        try {
            WifiManager wm = (WifiManager)AppContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // A null manager or connection info throws here; the catch leaves mac null.
            mac = info.getMacAddress();
        } catch (Exception e) {
        }
        return StringUtils.nullToEmpty(mac);
    }
    
    public static String getCpuAbi() {
        if (cpuAbi == null) {
            BufferedReader reader = null;
            Process process = null;
            try {
                // Runs the getprop shell command and takes only the first line of its output as
                // the ABI.
                process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                cpuAbi = reader.readLine();
            } catch (IOException e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Ignore.
                    }
                }
                if (process != null) {
                    // Destroying the process after closing the reader releases the child even if
                    // readLine failed.
                    process.destroy();
                }
            }
            
            // Empty or failed getprop output falls back to Build: the first entry of
            // SUPPORTED_ABIS from Lollipop on, else the single CPU_ABI field.
            if (TextUtils.isEmpty(cpuAbi)) {
                cpuAbi = SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP) ?
                        Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
            }
        }
        return cpuAbi;
    }
    
    public static long getTotalMemory() {
        if (totalMemory == 0) {
            BufferedReader localBufferedReader = null;
            try {
                localBufferedReader = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
                // Only the first line is parsed; on Linux it is the MemTotal line of
                // /proc/meminfo.
                String line = localBufferedReader.readLine();
                if (!TextUtils.isEmpty(line)) {
                    String[] values = line.split("\\s+");
                    if (values.length > 1) {
                        // The second whitespace token is in kB, so a line "MemTotal: 2048000 kB"
                        // gives 2048000 * 1024 = 2097152000 bytes.
                        totalMemory = Long.valueOf(values[1]) * 1024;
                    }
                }
            } catch (IOException e) {
            } finally {
                if (localBufferedReader != null) {
                    try {
                        localBufferedReader.close();
                    } catch (IOException ne) {
                    }
                }
            }
        }
        return totalMemory;
    }
    
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String getSerial() {
        // Below Gingerbread no serial is read and the empty string is returned.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.GINGERBREAD)) {
            return android.os.Build.SERIAL;
        }
        return "";
    }
    
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static String getRadioVersion() {
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
            try {
                return Build.getRadioVersion();
            } catch (Throwable t) {
                Asserts.rethrow(t);
            }
        }
        
        // Reached on SDKs older than Ice Cream Sandwich.
        return "unknown";
    }
    
    public static String getModel() {
        return Build.MODEL;
    }
}
