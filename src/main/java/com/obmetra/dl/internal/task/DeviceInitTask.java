package com.obmetra.dl.internal.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obmetra.dl.AdSdk;
import com.obmetra.dl.internal.ads.AdRequester;
import com.obmetra.dl.internal.ads.ExecutorHolder;
import com.obmetra.dl.internal.ads.GlobalState;
import com.obmetra.dl.internal.ads.Logger;
import com.obmetra.dl.internal.ads.UrlResolver;
import com.obmetra.dl.internal.config.DeviceInfo;
import com.obmetra.dl.internal.http.HttpClient;
import com.obmetra.dl.internal.offer.OfferUtils;
import com.obmetra.dl.internal.upload.UploadResultListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Started by AdSdk.init: notes the app's package and version at once, then on the shared
 * executor fetches the advertising id, hands the collected DeviceInfo to AdSdk.onData and uploads
 * the installed app list until the server has taken it once.
 */
public final class DeviceInitTask implements Runnable {

    private static final String APP_LIST_URL = "http://config.sdk.example/android/v4/pkg/aps.php";

    private final Context context;

    public DeviceInitTask(Context context) {
        this.context = context;
        GlobalState.appId = context.getPackageName();
        try {
            GlobalState.appKey = context.getPackageManager().getPackageInfo(GlobalState.appId, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        ExecutorHolder.getExecutor().execute(this);
    }

    @Override
    public void run() {
        try {
            OfferUtils.saveString(context, "android_adid", AdRequester.fetchAdvertisingId(context).getValue());
        } catch (Exception e) {
            // No Play services: the SDK goes on without an advertising id.
            Logger.error("no advertising id: " + e);
        }
        DeviceInfo info = new DeviceInfo();
        info.setAndroidId(com.obmetra.dl.internal.ads.DeviceInfo.getAndroidId(context));
        info.setAndroidAdid(OfferUtils.getStringPref(context, "android_adid", ""));
        info.setUserAgent(System.getProperty("http.agent"));
        info.setOsVersion(Build.VERSION.SDK_INT);
        info.setOsVersionName(Build.VERSION.RELEASE);
        info.setApkVersionName(GlobalState.appKey);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        info.setScreenWidth(metrics.widthPixels);
        info.setScreenHeight(metrics.heightPixels);
        info.setProductBrand(Build.BRAND);
        info.setProductName(Build.PRODUCT);
        info.setProductModel(Build.MODEL);
        info.setFingerPrint(Build.FINGERPRINT);
        AdSdk.getInstance().onData(info);
        uploadAppList(info.getAndroidId());
    }

    private void uploadAppList(String androidId) {
        if (OfferUtils.getBooleanPref(context, "mobisummer_sp_app_list", false)) {
            return;
        }
        try {
            JSONArray apps = new JSONArray();
            for (PackageInfo app : context.getPackageManager().getInstalledPackages(0)) {
                apps.put(app.packageName);
            }
            JSONObject body = new JSONObject().put("aid", androidId).put("app_pkg", GlobalState.appId)
                    .put("apps", apps);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", GlobalState.channel);
            HttpClient.post(APP_LIST_URL, headers, body.toString(),
                    new UploadResultListener(context, UrlResolver.resolve(APP_LIST_URL)));
        } catch (Exception e) {
            Logger.error("app list upload fail: " + e);
        }
    }
}
