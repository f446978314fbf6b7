package com.welnetra.master.memboost;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.master.base.root.RootResultListener;
import com.welnetra.base.util.FileUtils;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.base.root.task.RootManager;
import com.welnetra.master.base.shell.Shell;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

/**
 * The host's process table for the booster's tests: processes set on ShadowActivityManager, each
 * with the memory the activity manager reports for it, and the packages it was asked to kill. Pids
 * are beyond any real pid, so /proc has nothing for them.
 */
public final class RunningApps {
    static final Map<Integer, Integer> pssKb = new HashMap<>();
    public static final List<String> killed = new ArrayList<>();
    private static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    private static int nextPid = 9000001;

    private RunningApps() {
    }

    /** What the process start does, on a fresh instance cache. */
    public static void reset() throws Exception {
        AppHost.dropSingletons();
        // the lists' files live under a directory fixed at the first test's start
        deleteAll(new File(FileUtils.filesDir, "t/memoryboost"));
        pssKb.clear();
        killed.clear();
        suCommands.clear();
        psOutput = "";
        processes.clear();
        // the app's own process, as the host lists it
        String self = RuntimeEnvironment.getApplication().getPackageName();
        processes.add(new ActivityManager.RunningAppProcessInfo(self, android.os.Process.myPid(), new String[]{self}));
        shadowOf(activityManager()).setProcesses(processes);
        System.loadLibrary("gulper");
        MainThread.init();
        noRoot();
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    /**
     * The device has no su: the root shell reports level 1 without looking for one on this
     * machine.
     */
    public static void noRoot() throws Exception {
        Field probe = RootManager.class.getDeclaredField("mountProbe");
        probe.setAccessible(true);
        Shell shell = (Shell) probe.get(InstanceCache.getInstance(RootManager.class));
        shell.exitCode = 1;
        shell.available = false;
    }

    /** Root commands run on a rooted device, in order. */
    public static final List<String> suCommands = new ArrayList<>();
    /** What "ps" prints on a rooted device. */
    public static String psOutput = "";

    /**
     * The device has su, granted: each root command is recorded and succeeds, "ps" printing
     * psOutput.
     */
    public static void rooted() throws Exception {
        Field probe = RootManager.class.getDeclaredField("mountProbe");
        probe.setAccessible(true);
        Shell su = new Shell() {
            @Override
            public int getType() {
                return 1;
            }

            @Override
            public void checkState(Executor executor, Subscriber subscriber) {
                executor.execute(subscriber::onEvent);
            }

            @Override
            public void acquireRoot(Executor executor, Subscriber subscriber) {
                executor.execute(subscriber::onEvent);
            }

            @Override
            public void execute(Executor executor, String cmd, RootResultListener listener) {
                synchronized (suCommands) {
                    suCommands.add(cmd);
                }
                executor.execute(() -> listener.onResult(0, cmd.equals("ps") ? psOutput : "", ""));
            }
        };
        su.exitCode = 3;
        probe.set(InstanceCache.getInstance(RootManager.class), su);
    }

    /**
     * A running app process of the given size; system apps are installed as such. Returns its
     * pid.
     */
    public static int run(String pkg, int kb, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.sourceDir = "/data/app/" + pkg + "/base.apk";
        if (system) {
            info.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, nextPid, new String[]{pkg});
        pssKb.put(nextPid, kb);
        processes.add(process);
        shadowOf(activityManager()).setProcesses(processes);
        return nextPid++;
    }

    public static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits, settling the app, until the daemon's list stores the package in its file under
     * t/memoryboost.
     */
    public static void awaitStored(String file, String pkg) {
        File stored = new File(FileUtils.filesDir, "t/memoryboost/" + file);
        await("the daemon's " + file, () -> {
            AppHost.settle();
            try {
                return stored.exists() && new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains(pkg);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The activity manager's memory and kill answers. */
    @Implements(ActivityManager.class)
    public static class ShadowMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = pssKb.get(pids[i]);
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            synchronized (killed) {
                killed.add(packageName);
            }
            super.killBackgroundProcesses(packageName);
        }
    }
}
