package com.welnetra.master.main;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.breakpad.client.CrashListener;
import com.welnetra.breakpad.client.CrashReporter;
import com.welnetra.master.backend.ServiceStarter;
import com.welnetra.master.base.app.NativeAppProcess;
import com.welnetra.master.daemon.DaemonManager;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.setting.SettingPage;
import com.welnetra.master.ui.shape.RateDialogHelper;
import com.welnetra.master.utils.UpgradeChecker;

/**
 * What the main process runs when the app starts: crash reporting, statistics, settings migration,
 * the start count, the daemon service and the backend jobs.
 */
public class MainProcess extends NativeAppProcess {

    public MainProcess() {
        // The main process draws the themes' vectors, whose decoding is native.
        super("mobi.dlclean.boost", new String[]{"gulper"});
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        DaemonManager.setClassLoader(MainProcess.class.getClassLoader());

        CrashReporter.setListener(new CrashListener() {
        });
        CrashReporter.startBreakpadService();

        Statistics.initialize(AppContext.getAppContext());
        Statistics.trackSession();

        SettingPage.migrateLegacyPrefs();
        RateDialogHelper.recordStartCount();

        DaemonService.startWithoutCallback();
        UpgradeChecker.enable();
        InstanceCache.getInstance(ServiceStarter.class).start();
    }

    /** An uncaught exception of this process goes to the crash log (breakpad). */
    @Override
    protected void onUncaughtException(Thread thread, Throwable error) {
        CrashReporter.uncaughtException(thread, error);
    }
}
