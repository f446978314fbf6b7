/*
 * Process-wide entry point that sets up the SDK once. init stores the context, builds a
 * main-thread Handler, resolves the channel key from the manifest meta-data when none is set yet,
 * and starts device collection through DeviceInitTask. initWithToken sets or restores the channel
 * first and then calls init. Device results come back through onData, which keeps them in
 * GlobalState and on disk, or logs a failure on the main thread. The context and handler are
 * static, so they are shared state.
 */
package com.obmetra.dl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obmetra.dl.internal.ads.CrashReporter;
import com.obmetra.dl.internal.ads.GlobalState;
import com.obmetra.dl.internal.ads.Logger;
import com.obmetra.dl.internal.ads.ObjectCache;
import com.obmetra.dl.internal.callback.DataCallback;
import com.obmetra.dl.internal.config.DeviceInfo;
import com.obmetra.dl.internal.offer.OfferUtils;
import com.obmetra.dl.internal.task.DeviceInitTask;

public class AdSdk implements DataCallback {
    /**
     * Static and overwritten by each init with a non-null context; checkAppKey and onData read it,
     * so neither works before init.
     */
    private static Context appContext;
    private static AdSdk instance = null;
    private DeviceInitTask taskManager = null;
    /**
     * Created on the first init with the main looper, so runnables posted from onData run on the
     * UI thread.
     */
    public static Handler handler;

    private AdSdk() {
    }

    /**
     * 获取实例对象已 两次加同判断单例方式
     */
    public static AdSdk getInstance() {
        // The lock is taken only while instance is still null, so later calls skip
        // synchronisation.
        if (instance == null) {
            synchronized (AdSdk.class) {
                if (instance == null) {
                    instance = new AdSdk();
                }
            }
        }
        return instance;
    }


    /**
     * 判断appKey是否存在
     *
     * @throws AdException
     */
    private void checkAppKey() throws AdException {
        try {
            ApplicationInfo applicationInfo = appContext.getPackageManager().
                    getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);

            Bundle bundle = applicationInfo.metaData;
            // If the manifest has no meta-data, bundle is null and this throws; the catch below
            // turns that into CHECK_APP_KEY_FAIL.
            String result = bundle.getString("appKey");

            // Set before the emptiness check, so a missing key still overwrites the channel with
            // null.
            GlobalState.channel = result;
            if (TextUtils.isEmpty(result)) {
                throw AdException.CHECK_APP_KEY_FAIL;
            }
        } catch (Exception e) {
            // Every failure here, including a missing package, null meta-data and the throw just
            // above, becomes the same CHECK_APP_KEY_FAIL.
            throw AdException.CHECK_APP_KEY_FAIL;
        }
    }


    /**
     * 初始化SDK
     *
     * @param context 上下文
     */
    public AdSdk init(Context context) {

        if (context == null) {
            Logger.error("ExampleAdSDK init with null context");
        } else {
            CrashReporter.getInstance(context).init();
            appContext = context;


            // Setup runs only once: after both exist, later calls only refresh appContext and the
            // crash reporter.
            if (taskManager == null || handler == null) {
                handler = new Handler(Looper.getMainLooper());

                try {
                    // A channel already set by initWithToken skips the manifest lookup; a failed
                    // lookup is only logged and setup goes on.
                    if (TextUtils.isEmpty(GlobalState.channel)) {
                        checkAppKey();
                    }
                } catch (AdException e) {
                    e.printStackTrace();
                    Logger.error(e.getMessage());
                }
                taskManager = new DeviceInitTask(context);
            }
        }
        return this;
    }

    public AdSdk initWithToken(Context context, String token) {
        // An empty or null token falls back to the one saved earlier under "sp_token", or to ""
        // when none was stored.
        if (!TextUtils.isEmpty(token)) {
            GlobalState.channel = token;
            OfferUtils.saveString(context, "sp_token", token);
        } else {
            GlobalState.channel = OfferUtils.getStringPref(context, "sp_token", "");
        }
        return init(context);
    }

    @Override
    public void onData(DeviceInfo demo) {
        if (demo != null) {
            // Device info without an Android ID is not stored, and the error is logged from the
            // main thread instead; a null result is ignored.
            if (TextUtils.isEmpty(demo.getAndroidId())) {
                handler.post(new InitFailureRunnable());
            } else {
                GlobalState.config = demo;
                ObjectCache.save(appContext, "altamob_device", demo);
            }
        }
    }

    /**
     * 设置是否调试模式
     */
    public void setDebug(boolean isDebug) {
        Logger.DEBUG = isDebug;
    }

    public Context getContext() {
        return appContext;
    }
}
