/*
 * Reads memory and per-process figures from ActivityManager and from Linux /proc and /sys files.
 * File reads go through readFirstLine, which returns an empty string when a read fails. Public
 * methods parse that line and return a fallback value (0, Integer.MAX_VALUE, "" or null) when
 * parsing fails. A thread-local array lets getProcessPss reuse one pid buffer per thread.
 */
package com.welnetra.master.base.report;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.welnetra.base.AppContext;
import com.welnetra.base.event.Pair;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

public class ProcessInfo {

    /**
     * One single-slot pid array per thread, so concurrent callers do not overwrite each other's
     * pid.
     */
    private static ThreadLocal<int[]> pidHolder = new ThreadLocal<int[]>();

    public static long getAvailableMemory() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) AppContext.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long getTotalMemory() {
        long total = 0L;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(fileReader, 4096);
            // Field 1 of the first /proc/meminfo line is taken as kilobytes and multiplied by 1024
            // for bytes; 2048000 becomes 2097152000.
            total = Long.parseLong(StringUtils.split(localBufferedReader.readLine())[1]) * 1024;

            localBufferedReader.close();
            fileReader.close();
        } catch (Exception localIOException) {
        }

        return total;
    }

    public static int getProcessPss(int pid) {
        int ret = 0;

        ActivityManager am = AppContext.getActivityManager();

        if (am != null) {
            // Reuse pid array
            int[] pids = pidHolder.get();
            if (pids == null) {
                pids = new int[1];
                pidHolder.set(pids);
            }
            pids[0] = pid;

            try {
                Debug.MemoryInfo[] pmis = am.getProcessMemoryInfo(pids);
                // Total PSS comes in kilobytes; multiplying by 1024 converts it to bytes.
                ret = pmis[0].getTotalPss() * 1024;
            } catch (Throwable e) {
            }
        }

        return ret;
    }

    public static int getOomAdj(int pid) {
        // MAX_VALUE marks an oom_adj that could not be read or parsed, which isForegroundProcess
        // then treats as background.
        int adj = Integer.MAX_VALUE;
        String result = readFirstLine("/proc/" + pid + "/oom_adj");

        try {
            if (!TextUtils.isEmpty(result)) {
                adj = Integer.valueOf(result);
            }
        } catch (Exception e) {
            //ignore
        }

        return adj;
    }

    public static long getLowMemoryThreshold() {
        long ret = 0;
        String result = readFirstLine("/sys/module/lowmemorykiller/parameters/minfree");

        try {
            // A null line from an empty file throws here, and ret stays 0.
            String[] arrs = result.split(",");

            if (arrs.length > 0) {
                // minfree is a comma-separated list of page counts; the last entry times 4096
                // gives bytes, so a final 5120 yields 20971520.
                ret = Long.valueOf(arrs[arrs.length - 1]) * 4096;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public static boolean isForegroundProcess(int pid) {
        // An oom_adj of 0 or less counts as foreground: -17 and 0 give true, 1 gives false.
        return (getOomAdj(pid) <= 0);
    }

    public static boolean isProcessAlive(int pid) {
        return FileUtils.fileExists("/proc/" + pid);
    }

    public static String getProcessCmdline(int pid) {
        String cmd = "";
        try {
            // trim also strips the trailing NUL bytes that separate cmdline arguments; a null line
            // from an empty file throws and is caught, so "" is returned.
            cmd = readFirstLine("/proc/" + pid + "/cmdline").trim();
        } catch (Exception e) {
        }

        return cmd;
    }

    public static Pair<Long, Long> getCpuTimes(int pid) {
        Pair<Long, Long> pair = null;
        try {
            String[] arrs = StringUtils.split(readFirstLine("/proc/" + pid + "/stat"));
            long cpuTime = sumCpuTime(arrs);
            long startTime = getStartTime(arrs);
            pair = new Pair<Long, Long>(cpuTime, startTime);
        } catch (Exception e) {
        }

        return pair;
    }

    private static long sumCpuTime(String[] arrs) {
        // Zero-based indexes 13 to 16 of /proc/<pid>/stat are utime, stime, cutime and cstime in
        // clock ticks, summed into one CPU time.
        return (Long.parseLong(arrs[13]) + Long.parseLong(arrs[14]) + Long.parseLong(arrs[15]) + Long
                .parseLong(arrs[16]));
    }

    private static long getStartTime(String[] arrs) {
        // Index 21 is the process start time, in clock ticks since boot.
        return Long.parseLong(arrs[21]);
    }

    private static String readFirstLine(String file) {
        String result = "";
        FileReader fReader = null;

        try {
            fReader = new FileReader(file);
            BufferedReader bReader = new BufferedReader(fReader, 1024);
            result = bReader.readLine();
            bReader.close();
            fReader.close();
        } catch (Exception e) {
        } finally {
            // Closes the reader when the read fails early; after a successful read this second
            // close has no effect.
            if (fReader != null) {
                try {
                    fReader.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    public static Map<Integer, String> getPidPackageMap() {
        Map<Integer, String> map = new HashMap<Integer, String>();
        ActivityManager am = AppContext.getActivityManager();

        // App processes are mapped first, each to its first package; running services then
        // overwrite any entry with the same pid.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
            map.put(info.pid, info.pkgList[0]);

        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE))
            map.put(info.pid, info.service.getPackageName());

        return map;
    }
}
