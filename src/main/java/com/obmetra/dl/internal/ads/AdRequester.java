/*
 * Builds a JSON description of the device, app and placement, posts it with a token header and
 * turns the HTTP reply into parsed offers or ad exceptions. A separate static helper binds to the
 * Google Play advertising id service on a worker thread and reads the id through the binder that
 * AdIdConnection hands over. loadAds stores the time of the last successful request under a key
 * suffixed by its argument, and resets that key to zero when the server reports no content.
 */
package com.obmetra.dl.internal.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.obmetra.dl.AdException;
import com.obmetra.dl.AdSdk;
import com.obmetra.dl.AdTimeoutException;
import com.obmetra.dl.internal.config.BaseInfo;
import com.obmetra.dl.internal.http.HttpClient;
import com.obmetra.dl.internal.http.HttpResponse;
import com.obmetra.dl.internal.offer.OfferInfo;
import com.obmetra.dl.internal.offer.OfferParser;
import com.obmetra.dl.internal.offer.OfferUtils;

/**
 * 请求广告数据
 */
public final class AdRequester {
    private final Context context;
    private final String placementId;
    private final int count;

    public AdRequester(String placementId, int count) {
        this.context = AdSdk.getInstance().getContext();
        this.placementId = placementId;
        this.count = count;
    }

    /**
     * GooglePlay服务拉取GoogleAdId
     *
     * @param context 上下文
     * @throws PackageManager.NameNotFoundException GooglePlay未安装时抛出的异常
     * @throws IOException          连接异常
     * @throws InterruptedException 线程被中断
     */
    public static TextValue fetchAdvertisingId(Context context) throws PackageManager.NameNotFoundException, RemoteException, IOException, InterruptedException {
        // Service connection callbacks are delivered on the main thread, so blocking there in
        // takeBinder would never see the binder arrive.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }

        // This is only a presence check: it throws NameNotFoundException when the Play Store
        // package is absent, before any bind is attempted.
        context.getPackageManager().getPackageInfo("com.android.vending", 0);
        AdIdConnection connection = new AdIdConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // bindService returns false when the service can't be found or bound, and the call then
        // fails with an IOException.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play connection failed");
        }
        try {
            // Waits until onServiceConnected delivers the binder, then reads the id through
            // AdIdBinder and releases it before unbinding.
            IBinder adIdBinder = connection.takeBinder();
            AdIdBinder adIdInterface = new AdIdBinder(adIdBinder);
            String id = adIdInterface.getAdvertisingId();
            adIdInterface.release();
            return new TextValue(id);
        } finally {
            context.unbindService(connection);//finally都要走这个方法 但是抛出异常还是正常往外抛出去的
        }

    }

    /**
     * 组装Json
     *
     * @param context 当前上下文环境
     * @return jsonObject转换为String类型
     */
    private String buildRequestJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_pkg", GlobalState.appId);//Application ID
            jsonObject.put("app_version", GlobalState.appKey);
            jsonObject.put("gaid", OfferUtils.getStringPref(context, "android_adid", ""));//GoogleAdId
            jsonObject.put("aid", DeviceInfo.getAndroidId(this.context));//Android ID
            jsonObject.put("os_version", Build.VERSION.RELEASE);//Android Version
            jsonObject.put("user_agent", System.getProperty("http.agent"));//User-Agent
            jsonObject.put("sdk_version", "4.3.0.5.14");//SDK版本号
            // Locale.getLanguage can return the legacy code "in" for Indonesian, so it is sent as
            // the current ISO code "id".
            String language = Locale.getDefault().getLanguage();
            jsonObject.put("language", "in".equals(language) ? "id" : language);//语言
            jsonObject.put("country", Locale.getDefault().getCountry());//国家
            jsonObject.put("network_type", "" + DeviceInfo.getNetworkType(context));//当前网络类型
            jsonObject.put("placement_id", placementId);//占位ID
            jsonObject.put("count", count);//返回广告的数量
            if (context == null) {
                Logger.error("Context has release");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 传入参数，返回List集合
     *
     * @param photos 字符串参数
     * @return List集合
     */
    public final List<? extends BaseInfo> loadAds(String photos) throws AdException {
        String requestJson;
        List<OfferInfo> offers = null;
        try {
            requestJson = buildRequestJson(context);
            HttpResponse response = null;
            HttpClient.init();
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("token", GlobalState.channel);
            response = HttpClient.post("https://log.adserver.example/adserver/v1/promote/ads/sdk/v4", headers, requestJson);
            // The outcome depends on the status: 200 parses and returns the offers (possibly
            // null), 204 throws NO_FILL, and 400 throws AdTimeoutException carrying the body. Any
            // other status, or a null response, falls through to the generic "ad load fail"
            // exception.
            if (response != null) {
                if (response.code == HttpURLConnection.HTTP_OK) {
                    new OfferParser();
                    offers = OfferParser.parseOffers(response.body);
                    Logger.debug(System.currentTimeMillis() + "  --onResponse---解析完成--dataSize----" + (offers == null ? "" : offers.size()));
                    // The key is "lastRequestTime" followed by the argument; for example, argument
                    // "a" gives key "lastRequestTimea".
                    OfferUtils.saveLong(context, "lastRequestTime" + photos, System.currentTimeMillis());
                    return offers;
                } else if (response.code == 204) {
                    Logger.error("loadLocal no ad content,wait load from net");
                    // With no content, the same key is set to 0 instead of the current time.
                    OfferUtils.saveLong(AdSdk.getInstance().getContext(), "lastRequestTime" + photos, 0L);
                    throw AdException.NO_FILL;
                } else if (response.code == HttpURLConnection.HTTP_BAD_REQUEST) {
                    throw new AdTimeoutException(response.body);
                }
            }
        } catch (AdException e) {
            throw e;
        } catch (Exception e) {
            throw new AdTimeoutException(e.getMessage());
        }
        throw new AdTimeoutException("ad load fail");
    }
}
