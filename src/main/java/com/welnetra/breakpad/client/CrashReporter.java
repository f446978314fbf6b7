/*
 * Client entry points for crash reporting, all routed through BreakpadService. setListener stores
 * the one static listener and makes sure the ziptool binary is in the app's data directory.
 * uncaughtException packs a Java crash into an Intent for BreakpadService, and
 * startBreakpadService starts the same service with no extras. Failures to start the service are
 * logged, not thrown.
 */
package com.welnetra.breakpad.client;

import android.content.Intent;
import android.util.Log;

import com.welnetra.base.AppContext;
import com.welnetra.base.app.App;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.util.AssetCopier;
import com.welnetra.base.util.StringUtils;
import com.welnetra.breakpad.InfoHelper;
import com.welnetra.breakpad.service.BreakpadService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CrashReporter {
    private static final String tag = CrashReporter.class.getName();
    private static CrashListener listener = null;

    /**
     * register the crash listener
     */
    public static void setListener(CrashListener l) {
        Asserts.checkState(l != null);
        // A later call replaces the earlier listener, and every call repeats the ziptool install
        // check.
        listener = l;
        installZiptool();
    }

    /**
     * Hands a Java crash to the breakpad service, which writes it to the crash log directory. The
     * app state is "fg" while the app is in front.
     */
    public static void uncaughtException(Thread thread, Throwable ex) {
        ArrayList<String> traces = new ArrayList<String>();
        // The whole stack trace goes in as one string, the list's only entry.
        traces.add(Log.getStackTraceString(ex));
        Intent intent = new Intent(AppContext.getAppContext(), BreakpadService.class);
        intent.putExtra("com.welnetra.breakpad.crash_type", "java");
        intent.putStringArrayListExtra("com.welnetra.breakpad.app_statck_traces", traces);
        intent.putExtra("com.welnetra.breakpad.crash_pid", android.os.Process.myPid());
        // The thread id is a long and is narrowed to int for the extra.
        intent.putExtra("com.welnetra.breakpad.crash_tid", (int) thread.getId());
        intent.putExtra("com.welnetra.breakpad.app_state", App.getRecentFlag() == 0 ? "fg" : "bg");
        try {
            // Starting the service may throw, for example when the app may not start services; the
            // crash is then only logged.
            AppContext.getAppContext().startService(intent);
        } catch (Exception e) {
            Logger.error(tag, "Fail to report the crash.", e);
        }
    }

    /**
     * start the breakpad service
     */
    public static void startBreakpadService() {
        Intent intent = new Intent(AppContext.getAppContext(), BreakpadService.class);
        try {
            AppContext.getAppContext().startService(intent);
        } catch (Exception e) {
            Logger.error(tag, "Fail to start service.", e);
        }
    }

    private static void installZiptool() {
        String destinationName = InfoHelper.getZiptoolPath();
        if (StringUtils.isEmpty(destinationName)) {
            return;
        }

        File file = new File(destinationName);
        // Copies only when the file is absent, so an existing file is never replaced or
        // re-chmodded.
        if (!file.exists() && AssetCopier.copyAsset("ziptool", InfoHelper.getZiptoolPath(), false)) {
            // Make the copied binary executable.
            try {
                // Waits for chmod so the binary is executable before this method returns.
                Runtime.getRuntime().exec(new String[] {"chmod", "755", InfoHelper.getZiptoolPath()}).waitFor();
            } catch (InterruptedException e) {
                Asserts.rethrow(e);
            } catch (IOException e) {
                Asserts.rethrow(e);
            }
        }
    }
}
