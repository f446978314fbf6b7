/*
 * Application subclass that keeps process-wide static state: the live ActivityLifecycle
 * components, the BaseComponent receivers and the current component, from which it derives one app
 * state (1 create to 6 destroy) published through stateRegistry. Component changes arrive through
 * dispatchComponentState and receiver lifetimes through registerReceiver. Both feed
 * changeAppState, which checks the transition, runs AppCallback hooks around the state update and
 * stores a foreground, background or closed flag in per-process SharedPreferences. On CREATE it
 * compares the stored and installed version codes to classify the launch. Configuration and memory
 * callbacks are rebroadcast through eventDispatcher.
 */
package com.welnetra.base.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.collection.Lists;
import com.welnetra.base.d.model.WeakArgEventSource;
import com.welnetra.base.util.Reflect;
import com.welnetra.base.util.StringUtils;

import java.util.ArrayList;

public class App extends Application {

    private static String versionName;     // set in manifest file via 'android:versionName' attribute

    private static String appPackage;
    private static String currentProcessName;

    static {
        // Applies to every thread once the class loads: it logs the crash, lets the AppCallback
        // react, then kills the process; it never rethrows and never chains to an earlier handler.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                Logger.error("CRASH", "Uncaught exception met from thread " + t.toString(), e);
                if (appCallback != null)
                    appCallback.onUncaughtException(t, e);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    // States: 1 create, 2 start, 3 resume, 4 pause, 5 stop, 6 destroy
    public static final StateHolder stateRegistry = new StateHolder();

    /**
     * Its Activity is published through AppContext; only setCurrentComponent changes it, apart
     * from the reset in onCreate.
     */
    private static ActivityLifecycle currentComponent;

    /**
     * Live components in creation order; when the current one is destroyed, the last entry becomes
     * current.
     */
    private static final ArrayList<ActivityLifecycle> components = new ArrayList<>();
    /**
     * Receivers that keep the app out of DESTROY while no component is current.
     */
    private static final ArrayList<BaseComponent> receivers = new ArrayList<>();

    public static final WeakArgEventSource<App, Object> eventDispatcher = new WeakArgEventSource<>();

    /**
     * Created at most once by initCallback and stays null if no callback class is ever given, so
     * each hook call checks it first.
     */
    static AppCallback appCallback;

    /**
     * Resets all static app state to a baseline: app state DESTROY, no callback and unknown flags. Clearing the
     * state observable also drops listeners registered earlier by static initializers.
     */
    @Override
    public void onCreate() {
        AppContext.setCurrentActivity((Activity)null);
        currentComponent = null;
        appCallback = null;
        components.clear();
        receivers.clear();
        eventDispatcher.clear();
        stateRegistry.getObservable().clear();
        stateRegistry.setState(6);

        savedRecentFlag = -1;
        recentFlag = -1;
        upgradeType = 1;
        savedVersionCode = -1;

        MainThread.cancelAll();
        AppContext.setAppContext(getApplicationContext());
    }

    /**
     * Creates the callback reflectively on first use and ignores a null class. Any later call must
     * pass the same class or the argument check fails, so two components with different callback
     * classes in one process fail on the second.
     */
    static void initCallback(Class<? extends AppCallback> clazz) {
        if (clazz != null) {
            if (appCallback == null) {
                appCallback = Reflect.newInstance(clazz);
                Asserts.checkArgument(appCallback != null);
            } else
                Asserts.checkArgument(appCallback.getClass() == clazz);
        }
    }

    public static ActivityLifecycle getCurrentComponent() {
        return currentComponent;
    }

    /**
     * AppContext is updated only on a real change, so repeated dispatches for the same component
     * do nothing.
     */
    static void setCurrentComponent(ActivityLifecycle component) {
        if (currentComponent != component) {
            currentComponent = component;
            AppContext.setCurrentActivity(component != null ? component.activity : null);
        }
    }

    /**
     * Keeps the component list and the current component in step with one component's state, then
     * passes that state to the app only when it comes from the current component.
     */
    static void dispatchComponentState(ActivityLifecycle component, int state) {
        if (state == 1)
            components.add(component);
        else if (state == 6)
            components.remove(component);

        // CREATE, START or RESUME from any component makes it current, so a newly shown Activity
        // takes over; PAUSE and STOP never change which one is current.
        if ((state == 1 || state == 2 || state == 3)
                && currentComponent != component)
            setCurrentComponent(component);

        // when the current component is destroyed, the last remaining one becomes current
        if (currentComponent == component) {
            // Example: components A then B, with B current. Destroying B removes it, makes A
            // current and returns without changing the app state. Destroying the last component
            // while no receivers exist leaves current null and lets DESTROY reach changeAppState.
            if (state == 6) {
                setCurrentComponent(components.isEmpty() ? null : Lists.last(components));
                if (currentComponent != null || !receivers.isEmpty())
                    return;
            }
            changeAppState(state);
        }
    }

    /**
     * Receivers count as app activity. Registering the first one while no component is current
     * moves the app to CREATE. Removing the last one while none is current moves it to DESTROY.
     */
    static void registerReceiver(BaseComponent component, boolean register) {
        if (register) {
            if (currentComponent == null && receivers.isEmpty())
                changeAppState(1);
            receivers.add(component);
        } else {
            receivers.remove(component);
            if (currentComponent == null && receivers.isEmpty())
                changeAppState(6);
        }
    }

    /**
     * Does nothing when StateListener.isValidTransition rejects the move. Hooks for CREATE, START
     * and RESUME run before stateRegistry changes; those for PAUSE, STOP and DESTROY run after. A
     * callback therefore sees the new state only on the way down.
     */
    static void changeAppState(final int state) {
        if (StateListener.isValidTransition(stateRegistry.getState(), state)) {
            // DESTROY before the main thread is initialized is handed to MainThread
            if (state == 6 && !MainThread.isInitialized()) {
                MainThread.runNow(new Runnable() {
                    @Override
                    public void run() {
                        changeAppState(6);
                    }
                });
            } else {
                switch (state) {
                case 1:
                    // Version info is read before MainThread.init and the onCreate hook, so
                    // getUpgradeType is already set when the callback runs.
                    readVersionInfo();
                    MainThread.init();
                    if (appCallback != null)
                        appCallback.onCreate();
                    break;
                case 2:
                    if (appCallback != null)
                        appCallback.onStart();
                    break;
                case 3:
                    // Here the recent flag is written before stateRegistry changes; for PAUSE it
                    // is written after.
                    setRecentFlag(0);
                    if (appCallback != null)
                        appCallback.onResume();
                    break;
                case 6:
                    setRecentFlag(2);
                    break;
                }

                stateRegistry.setState(state);

                switch (state) {
                case 4:
                    if (appCallback != null)
                        appCallback.onPause();
                    setRecentFlag(1);
                    break;
                case 5:
                    if (appCallback != null)
                        appCallback.onStop();
                    break;
                case 6:
                    if (appCallback != null)
                        appCallback.onDestroy();
                    // Resets to unchanged, because on the next CREATE the stored code already
                    // matches and readVersionInfo leaves upgradeType as it was.
                    upgradeType = 1;
                    break;
                }

                Logger.warn("APP", "App State: %s", stateName(state));
            }
        }
    }

    private static String stateName(int state) {
        String name = "UNKNOWN";
        switch (state) {
        case 1: name = "CREATE"; break;
        case 2: name = "START"; break;
        case 3: name = "RESUME"; break;
        case 4: name = "PAUSE"; break;
        case 5: name = "STOP"; break;
        case 6: name = "DESTROY"; break;
        }
        return name;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Event ids for listeners: 1 is a configuration change with the new Configuration, 2 is
        // trim memory with the level, and 3 is low memory with no extra argument.
        eventDispatcher.fire(this, 1, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onTrimMemory(int level) {
        eventDispatcher.fire(this, 2, level);
        super.onTrimMemory(level);
    }

    @Override
    public void onLowMemory() {
        eventDispatcher.fire(this, 3);
        super.onLowMemory();
    }

    // Recent flag: 0 foreground, 1 background, 2 closed
    private static int savedRecentFlag = -1;
    /**
     * In-memory copy: setRecentFlag writes prefs only when this value changes. savedRecentFlag
     * holds what the previous run left in prefs, or 2 if nothing was stored.
     */
    private static int recentFlag = -1;

    private static int currentVersionCode = -1;
    private static int savedVersionCode = -1;
    // Upgrade type: 1 unchanged, 2 upgraded, 3 downgraded, 4 first run
    private static int upgradeType = 1;

    /**
     * Runs on each CREATE. Example: stored 5 and installed 7 gives upgradeType 2 and stores 7; no
     * stored code (-1) gives 4. If the package lookup throws, currentVersionCode keeps its last
     * value, which is -1 the first time.
     */
    private static void readVersionInfo() {
        savedRecentFlag = getPrefs().getInt("RecentFlag", 2);

        // Get 'android:versionCode' attribute in manifest file
        try {
            currentVersionCode = AppContext.getPackageManager().getPackageInfo(getAppPackage(), 0).versionCode;
        } catch (Throwable e) {
        }

        savedVersionCode = getPrefs().getInt("VersionCode", -1);
        if (currentVersionCode != savedVersionCode) {
            // commit writes synchronously, so the new code is stored before any callback runs.
            getPrefs().edit().putInt("VersionCode", currentVersionCode).commit();
            if (savedVersionCode == -1)
                upgradeType = 4;
            else if (savedVersionCode < currentVersionCode)
                upgradeType = 2;
            else if (savedVersionCode > currentVersionCode)
                upgradeType = 3;
            else
                upgradeType = 1;
        }
    }

    public static int getRecentFlag() {
        return recentFlag;
    }

    /**
     * A value outside 0..2 fails the state check, and an unchanged value causes no prefs write.
     */
    private static void setRecentFlag(int recentFlag) {
        if (recentFlag < 0 || recentFlag > 2)
            Asserts.checkState(false);
        else if (recentFlag != App.recentFlag) {
            App.recentFlag = recentFlag;
            getPrefs().edit().putInt("RecentFlag", recentFlag).commit();
        }
    }

    public static int getCurrentVersionCode() {
        return currentVersionCode;
    }

    public static int getUpgradeType() {
        return upgradeType;
    }

    /**
     * The preferences file is named after the current process, so each process keeps its own flags
     * and version code.
     */
    private static SharedPreferences getPrefs() {
        return AppContext.getSharedPreferences(getCurrentProcessName(), Context.MODE_PRIVATE);
    }

    public static String getAppPackage() {
        if (appPackage == null)
            appPackage = AppContext.getAppContext().getPackageName();
        return appPackage;
    }

    public static String getVersionName() {
    	if(versionName == null) {
	        try {
	            versionName = AppContext.getPackageManager().getPackageInfo(getAppPackage(), 0).versionName;
	        } catch (PackageManager.NameNotFoundException e) {
	        }
            // The result of nullToEmpty is cached, so a failed lookup is not retried on later
            // calls.
            versionName = StringUtils.nullToEmpty(versionName);
    	}
        return versionName;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes. If nothing
     * matches it stays null and is looked up again on the next call.
     */
    public static String getCurrentProcessName() {
        if (currentProcessName == null) {
            int pid = getPid();
            ActivityManager am = (ActivityManager) AppContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    currentProcessName = process.processName;
                    break;
                }
            }
        }
        return currentProcessName;
    }

    public static int getPid() {
        return android.os.Process.myPid();
    }

    public static String getAppProcessName() {
        return AppContext.getApplicationInfo().processName;
    }

    /**
     * True when the current process's name equals the process name declared for the application.
     */
    public static boolean isMainProcess() {
        return getAppProcessName().equals(getCurrentProcessName());
    }
}
