package com.welnetra.master.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnetra.base.app.App;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.data.PreferenceStorage;
import com.welnetra.master.daemon.DaemonManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The host's side of a run under Robolectric, for the start command and the tests.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Robolectric keeps one class loader for every test, where a device starts each run in a new
     * process: the per-process singletons of an earlier test are dropped here.
     */
    public static void newProcess() throws ReflectiveOperationException {
        dropSingletons();
        otherProcessesUnreachable();
    }

    /**
     * The singletons part of newProcess(), for a test that binds the other processes' services to
     * stand-ins of its own.
     */
    public static void dropSingletons() throws ReflectiveOperationException {
        for (String name : new String[]{"instances", "weakInstances"}) {
            ((Map<?, ?>) field(InstanceCache.class, name).get(null)).clear();
        }
        ((Collection<?>) field(PreferenceStorage.class, "registeredNames").get(null)).clear();
        // The frame dispatcher of the main thread may still wait for a frame of the last run.
        ((ThreadLocal<?>) field(Class.forName("com.welnetra.ui.flux.animation2.FrameDispatcher"), "instances").get(null)).remove();
        DaemonManager.stop();
    }

    /**
     * A service that the manifest puts in another process runs in another JVM here: this one
     * cannot bind to it, as if that process had not come up.
     */
    private static void otherProcessesUnreachable() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo service : info.services == null ? new ServiceInfo[0] : info.services) {
                if (!app.getApplicationInfo().processName.equals(service.processName)) {
                    shadowOf(app).declareComponentUnbindable(new ComponentName(service.packageName, service.name));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The host's process table (ActivityManager's shadow) names this pid's process as the manifest
     * names another process of the app (":daemon", ":breakpad"), which App.getCurrentProcessName()
     * then reports: the test class's JVM is that process.
     */
    public static void nameThisProcess(String suffix) {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageName() + suffix;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> table = new ArrayList<>();
        if (manager.getRunningAppProcesses() != null) {
            table.addAll(manager.getRunningAppProcesses());
        }
        ActivityManager.RunningAppProcessInfo self = null;
        for (ActivityManager.RunningAppProcessInfo process : table) {
            if (process.pid == android.os.Process.myPid()) {
                self = process;
            }
        }
        if (self == null) {
            self = new ActivityManager.RunningAppProcessInfo(name, android.os.Process.myPid(), new String[]{app.getPackageName()});
            table.add(self);
        }
        // renamed in place, so a table that is set again later still names this process so
        self.processName = name;
        shadowOf(manager).setProcesses(table);
        assertEquals(name, App.getCurrentProcessName());
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * What the device reports and Robolectric leaves empty: the kernel's memory figures, and the
     * sizes of the volumes behind the data directory and the external storage, read from this
     * machine.
     */
    public static void installThisMachine() throws IOException {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = meminfo("MemTotal:");
        info.availMem = meminfo("MemAvailable:");
        setMemory(info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        volume(Environment.getDataDirectory());
        volume(Environment.getExternalStorageDirectory());
    }

    public static void setMemory(ActivityManager.MemoryInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private static void volume(File dir) {
        dir.mkdirs();
        long block = ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(dir, (int) (dir.getTotalSpace() / block), (int) (dir.getFreeSpace() / block),
                (int) (dir.getUsableSpace() / block));
    }

    private static long meminfo(String key) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]) * 1024;
                }
            }
        }
        return 0;
    }

    /**
     * The app opened at its main activity, once its start has settled.
     */
    public static MainActivity openMainActivity() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper while background tasks finish and animations play out.
     */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The topmost shown view of the type under view, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The last child is drawn on top, so it is looked at first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the shown text views under view, depth first.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * The view of the type that the app added to the window manager as a window of its own, or
     * null.
     */
    public static <T extends View> T window(Class<T> type) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Clicks the row that shows the text, as a tap on it would.
     */
    public static boolean clickText(View view, int text) {
        if (view instanceof TextView && view.getContext().getString(text).contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.isClickable() && row.getParent() instanceof View) {
                row = (View) row.getParent();
            }
            return row.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
