/*
 * Static helpers that query the package manager and activity manager about installed apps:
 * home-screen packages, user or system and disabled status, install checks, the foreground
 * package, settings and uninstall intents, and total app storage. Each method gets its services
 * from AppContext and keeps no state between calls. getAllPackageSizes does the most work. It
 * calls the hidden getPackageSizeInfo through reflection once per package and blocks on one shared
 * PackageSizeObserver until each asynchronous result arrives. It then adds each size to an
 * internal or an external total.
 */
package com.welnetra.master.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.base.util.Reflect;
import com.welnetra.base.util.SdkVersion;
import com.welnetra.master.base.report.MediaStorage;
import com.welnetra.master.base.report.ProcessInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序相关函数类
 */
public class AppPackageUtils {

    /**
     * 获取桌面应用包名
     */
    public static List<String> getLauncherPackages() {
        List<String> packageNames = new ArrayList<>();
        
        PackageManager packageManager = AppContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Resolves every activity that answers the home intent, passing the flag value through as
        // given. One package name is added per resolved activity, so a package with several home
        // activities appears more than once, and a null result gives an empty list.
        List<ResolveInfo> foundResolveInfo = packageManager.queryIntentActivities(intent, 0x00010000);
        if(foundResolveInfo != null) {
            for(ResolveInfo resolveInfo : foundResolveInfo) {
                packageNames.add(resolveInfo.activityInfo.packageName);
            }
        }
        
        return packageNames;
    }

    /**
     * 判断一个应用是否为用户自己安装的应用
     */
    public static boolean isUserApp(ApplicationInfo info) {
        boolean result = false;

        // 非系统应用
        if((info.flags & ApplicationInfo.FLAG_SYSTEM) != 1
                && (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1) {
            result = true;
        }

        return result;
    }

    /**
     * 应用程序是否被禁用
     */
    public static boolean isAppDisabled(ApplicationInfo info) {
        boolean result = false;
        
        // 通过enabledSetting获得
        Integer enabledSetting = (Integer) Reflect.getFieldValue(info, new String[]{"enabledSetting"});
        
        // The checks run in order and the first match wins: the factory-test flag, then the
        // test-only flag, then a missing installed flag on API 17 and later, then the enabled
        // setting.
        if ((info.flags & ApplicationInfo.FLAG_FACTORY_TEST) != 0) {
            result = true;
        }
        else if ((info.flags & ApplicationInfo.FLAG_TEST_ONLY) != 0) {
            result = true;
        }
        // 应用尚未安装
        else if(SdkVersion.isSdkAtLeast(17)
                && (info.flags & ApplicationInfo.FLAG_INSTALLED) == 0) {
            result = true;
        }
        // 通过enabledSetting检查应用是否禁用
        else if(enabledSetting != null
                && enabledSetting != 0
                && enabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            result = true;
        }
        
        return result;
    }

    /**
     * 卸载应用程序
     * @return true if uninstall intent started
     */
    public static boolean uninstallApp(Activity activity, String packageName, int requestCode) {
        // The activity must be non-null; the system's answer comes back to that activity's
        // onActivityResult under requestCode.
        Asserts.checkState(activity != null);
        boolean result = true;
        
        try {
            Uri packageURI = Uri.parse("package:" + packageName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
            activity.startActivityForResult(intent, requestCode);
        }
        catch (Exception e) {
            result = false;
        }
        
        return result;
    }

    /**
     * 判断应用是否已安装
     */
    public static boolean isPackageInstalled(final String packageName) {
        boolean result = true;
        
        try {
            AppContext.getPackageManager().getPackageInfo(packageName, 
                    PackageManager.GET_ACTIVITIES);
        }
        catch (Exception e) {
            // getPackageInfo throws when the package is unknown, so any exception here is read as
            // not installed.
            result = false;
        }
        
        return result;
    }
    
    /**
     * 获取前台应用包名
     */
    public static String getForegroundPackage() {
        // From API 21 the running process list is scanned; older versions ask only for the top
        // task.
        if(SdkVersion.isSdkAtLeast(21)) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses
                    = AppContext.getActivityManager().getRunningAppProcesses();
            
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The first process that is both foreground-important and has an OOM adjustment of
                // 0 from ProcessInfo wins, and only the first entry of its package list is
                // returned.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && ProcessInfo.getOomAdj(appProcess.pid) == 0) {
                    String packageName = appProcess.pkgList[0];
                    return  packageName;
                }
            }
        }
        else {
            List<ActivityManager.RunningTaskInfo> runningTasks = AppContext.getActivityManager().getRunningTasks(1);
            if(runningTasks != null) {
                // With getRunningTasks(1) the list holds at most the top task, whose base activity
                // names the package.
                return runningTasks.get(0).baseActivity.getPackageName();
            }
        }
        
        // Returns an empty string, not null, when no matching process or task was found.
        return "";
    }
    
    /**
     * 获取程序详情设置界面Intent
     */
    public static Intent getAppDetailsIntent(String packageName) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Opens the system app-details screen for the package; the flags keep it out of
            // history and recents and suppress the transition animation.
            intent = new Intent()
                    .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.parse("package:" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        } else {
            // On versions before Gingerbread, targets the settings app's detail activity
            // explicitly and passes the package name under both extra keys.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
            intent.putExtra("pkg", packageName);
        }
        return intent;
    }
    
    /** 获取全部程序占用的大小(内部存储和外部存储) */
    public static PackageSizes getAllPackageSizes() {
        // Stays null when the package list is null or empty or the reflective method can't be
        // found, so callers must handle a null result.
        PackageSizes packageSizes = null;
        PackageManager packageManager = AppContext.getPackageManager();

        List<PackageInfo> packageInfoList = null;
        try {
            packageInfoList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (Exception e) {
            Asserts.rethrow(e);
        }

        if (packageInfoList != null && !packageInfoList.isEmpty()) {
            Method getPackageSizeInfoMethod;
            try {
                // 获取程序大小的方法
                getPackageSizeInfoMethod = PackageManager.class.getMethod(
                        "getPackageSizeInfo",
                        String.class,
                        IPackageStatsObserver.class);
            } catch (Exception e) {
                return packageSizes;
            }

            // Uses the first segment of the external storage path as the prefix:
            // "/storage/emulated/0" gives index 8 and the prefix "/storage". A path without a
            // second slash is used whole.
            int index = MediaStorage.EXTERNAL_STORAGE_PATH.indexOf("/", 1);
            if (index < 0) {
                index = MediaStorage.EXTERNAL_STORAGE_PATH.length();
            }

            String externalStoragePrefix = MediaStorage.EXTERNAL_STORAGE_PATH.substring(0, index);
            packageSizes = new PackageSizes();

            // 从所有已安装程序获取占用大小
            PackageSizeObserver statsObserver = new PackageSizeObserver();
            for (PackageInfo packageInfo : packageInfoList) {
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                if (applicationInfo != null) {
                    // Packages without applicationInfo or sourceDir are skipped and add nothing to
                    // either total.
                    if (applicationInfo.sourceDir == null) {
                        continue;
                    }

                    // 调用系统API，获取指定程序占用大小
                    try {
                        getPackageSizeInfoMethod.invoke(packageManager, applicationInfo.packageName, statsObserver);
                        // Blocks the calling thread until the system delivers the stats for this
                        // package.
                        statsObserver.awaitCompletion();

                        // Apps whose code lives under the external prefix count as external; any
                        // other path, such as one under "/data/app", counts as internal.
                        if (applicationInfo.sourceDir.startsWith(externalStoragePrefix)) {
                            packageSizes.externalSize += statsObserver.getSize();
                        }
                        else {
                            packageSizes.internalSize += statsObserver.getSize();
                        }
                        statsObserver.reset();
                    }
                    catch (Exception e) {
                    }
                }
            }
        }

        return packageSizes;
    }


}
