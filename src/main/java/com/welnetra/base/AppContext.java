package com.welnetra.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.WindowManager;

/**
 * App Context
 * 供在 application 之外获取 context 使用
 */
public class AppContext
{
    /**
     * Must be set before any getter other than getAppContext is used, or those getters throw
     * NullPointerException.
     */
    private static Context appContext;

    /**
     * This is a strong static reference, so the Activity stays reachable until it is replaced or
     * set to null.
     */
    private static Activity currentActivity;

    public static void setAppContext(Context context)
    {
        appContext = context;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static Resources getResources()
    {
        return appContext.getResources();
    }

    public static AssetManager getAssets()
    {
        return appContext.getAssets();
    }

    public static ContentResolver getContentResolver()
    {
        return appContext.getContentResolver();
    }

    public static Object getSystemService(String name)
    {
        // A null or empty name returns null without touching appContext.
        return TextUtils.isEmpty(name) ? null : appContext.getSystemService(name);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode)
    {
        return appContext.getSharedPreferences(name, mode);
    }

    public static PackageManager getPackageManager()
    {
        return appContext.getPackageManager();
    }

    public static ActivityManager getActivityManager()
    {
        return (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public static ApplicationInfo getApplicationInfo()
    {
        return appContext.getApplicationInfo();
    }

    /** 获取应用配置 */
    public static Configuration getConfiguration2()
    {
        // Reads the current configuration from resources on every call.
        return getResources().getConfiguration();
    }

    public static WindowManager getWindowManager()
    {
        return (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
    }

    public static void setCurrentActivity(Activity currentActivity)
    {
        AppContext.currentActivity = currentActivity;
    }

    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }
}
