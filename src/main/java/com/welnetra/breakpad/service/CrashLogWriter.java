/*
 * Writes one crash log file from the extras of a start intent and keeps the log directory bounded.
 * writeCrashLog first trims the directory, then writes a header, the passed stack traces, a dump
 * of recent logcat lines and optional key-value text, and finally clears logcat. Any exception
 * while writing gives false; success gives true after the upload step.
 */
package com.welnetra.breakpad.service;

import android.content.Intent;
import android.os.Build;

import com.welnetra.base.Logger;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.base.util.StringUtils;
import com.welnetra.breakpad.InfoHelper;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class CrashLogWriter {
    private static final String TAG = CrashLogWriter.class.getName();

    /**
     * Synchronized on the class, so two crash intents never write at the same time.
     */
    public static synchronized boolean writeCrashLog(Intent intent) {
        String crashType = intent.getStringExtra("com.welnetra.breakpad.crash_type");
        ArrayList<String> stackTraces = intent.getStringArrayListExtra("com.welnetra.breakpad.app_statck_traces");
        // pid and tid default to 0 when the extras are missing, and then appear as 0 in the
        // header.
        int pid = intent.getIntExtra("com.welnetra.breakpad.crash_pid", 0);
        int tid = intent.getIntExtra("com.welnetra.breakpad.crash_tid", 0);
        String additionalKvs = intent.getStringExtra("com.welnetra.breakpad.additional_kvs");
        String appState = intent.getStringExtra("com.welnetra.breakpad.app_state");
        String logDir = InfoHelper.getLogDir();
        prepareLogDir(logDir);
        String logFileName = InfoHelper.generateLogFileName(appState, crashType);
        String logPath = logDir + File.separator + logFileName;
        String ziptoolPath = InfoHelper.getZiptoolPath();
        Logger.debug(TAG, "logPath = " + logPath);
        Logger.debug(TAG, "ziptool = " + ziptoolPath);
        FileOutputStream fileOutputStream = null;
        DataOutputStream dataOutputStream = null;
        BufferedReader bufferedReader = null;
        Process logcat = null;
        try {
            Iterator it;
            fileOutputStream = new FileOutputStream(logPath);
            dataOutputStream = new DataOutputStream(fileOutputStream);
            // writeBytes keeps only the low eight bits of each char, so text outside Latin-1 is
            // altered in the file.
            dataOutputStream.writeBytes(buildHeader(pid, tid));
            if (stackTraces != null) {
                it = stackTraces.iterator();
                while (it.hasNext()) {
                    String trace = (String) it.next();
                    dataOutputStream.writeBytes(trace);
                }
            }
            dataOutputStream.writeBytes("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n");
            dataOutputStream.writeBytes("loagcat:\n");
            // -d dumps the buffer and exits and -t 200 limits it to the last 200 lines, so the
            // read loop below ends at end of stream.
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "200"});
            bufferedReader = new BufferedReader(new InputStreamReader(logcat.getInputStream()), 8096);
            int lineCount = 0;
            int truncated = 0;
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (lineCount >= 256) {
                    truncated = 1;
                    break;
                } else {
                    dataOutputStream.writeBytes(readLine);
                    dataOutputStream.writeBytes("\n");
                    lineCount++;
                }
            }
            if (!StringUtils.isEmpty(additionalKvs)) {
                dataOutputStream.writeBytes("-----------------------additional kvs--------------\n");
                dataOutputStream.writeBytes(additionalKvs);
            }
            if (truncated != 0) {
                dataOutputStream.writeBytes(">>>>>>>>>>>>>>>>DLog file NOT integrate, xxx bytes truncated! <<<<<<<<<<<<<<<<");
                dataOutputStream.writeBytes("\n");
            }
            bufferedReader.close();
            dataOutputStream.flush();
            dataOutputStream.close();
            fileOutputStream.flush();
            fileOutputStream.close();
            // Clears the logcat buffer only after the file is closed, so the next crash log holds
            // only lines logged after this one.
            Runtime.getRuntime().exec(new String[]{"logcat", "-c"});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(bufferedReader);
            closeQuietly(dataOutputStream);
            closeQuietly(fileOutputStream);
            if (logcat != null) {
                logcat.destroy();
            }
        }
        uploadLog(ziptoolPath, logPath);
        return true;
    }

    private static String buildHeader(int pid, int tid) {
        StringBuilder stringBuilder = new StringBuilder();
        // cpu uses the first entry of SUPPORTED_ABIS on API 21 and up, and CPU_ABI before that.
        stringBuilder.append("*** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** *** ***\n").append(String.format("Basic Information: 'pid: %d/tid: %d/logver: 2/time: %s/cpu: %s'\n", new Object[]{Integer.valueOf(pid), Integer.valueOf(tid), InfoHelper.getCurrentTime(), SdkVersion.isSdkAtLeast(21) ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI}));
        stringBuilder.append("fingerprint: '").append(Build.FINGERPRINT).append("'\n");
        // maxheap is Runtime.maxMemory in bytes, the most heap the VM will let this process use.
        stringBuilder.append(String.format("Runtime Information: 'maxheap: %s'\n", new Object[]{Long.valueOf(Runtime.getRuntime().maxMemory())}));
        stringBuilder.append("--- --- --- --- --- --- --- --- --- --- --- --- --- --- --- --- ---\n");
        return stringBuilder.toString();
    }

    // Deletes the oldest log once the directory holds 10 or more files, then makes sure it exists.
    private static void prepareLogDir(String dirPath) {
        File file = new File(dirPath);
        if (file.exists() && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length >= 10) {
                // Sorts oldest first by lastModified, so index 0 is the file that gets deleted.
                Arrays.sort(listFiles, new Comparator() {
                    @Override
                    public int compare(Object first, Object second) {
                        return compareByModified((File) first, (File) second);
                    }

                    public int compareByModified(File file, File other) {
                        if (file.lastModified() > other.lastModified()) {
                            return 1;
                        }
                        return file.lastModified() == other.lastModified() ? 0 : -1;
                    }
                });
                // Only one file is removed per call, so a directory already holding 12 files still
                // holds 12 once the new log is written, and one holding 10 stays at 10.
                listFiles[0].delete();
            }
        }
        // Created after the rotation check so that the FileOutputStream on the log path has a
        // parent directory.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    private static void uploadLog(String ziptoolPath, String logPath) {
    }

    /**
     * Close errors are printed and swallowed, so cleanup in finally never replaces the method's
     * result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
