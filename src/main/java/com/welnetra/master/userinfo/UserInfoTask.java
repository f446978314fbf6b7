package com.welnetra.master.userinfo;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.reflect.TypeToken;
import com.welnetra.b.device.DeviceInfo;
import com.welnetra.b.device.UserToken;
import com.welnetra.b.response.ApiResponse;
import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.base.locale.LocaleInfo;
import com.welnetra.master.store.SessionPrefs;

import java.util.Locale;

/**
 * Registers the device at <host>/1/device/register and keeps the user token it answers with.
 * Events: 1 registered, 2 failed.
 */
public class UserInfoTask extends DeviceRequestTask {
    static final String TAG = UserInfoTask.class.getSimpleName();

    @Override
    protected void execute() {
        retry();
    }

    @Override
    protected void retry() {
        final String hostUrl = InstanceCache.getInstance(SessionPrefs.class).getText();
        if (TextUtils.isEmpty(hostUrl)) {
            Logger.warn(TAG, "user info server url is null");
            ObjectEventSource.fire(sender, 2);
            return;
        }
        send(hostUrl, "register", buildDeviceInfo(), new TypeToken<ApiResponse<UserToken>>() {}.getType());
    }

    private DeviceInfo buildDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        LocaleInfo locale = InstanceCache.getInstance(LocaleInfo.class);
        DisplayMetrics metrics = AppContext.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);

        info.setUserToken(InstanceCache.getInstance(AppChangeHandler.class).getUserToken());
        info.setAndroidId(com.welnetra.base.util.DeviceInfo.getAndroidId());
        info.setImei(com.welnetra.base.util.DeviceInfo.getImei());
        info.setImsi(com.welnetra.base.util.DeviceInfo.getImsi());
        info.setWifiMac(com.welnetra.base.util.DeviceInfo.getMacAddress2());
        info.setBaseband(com.welnetra.base.util.DeviceInfo.getRadioVersion());
        info.setCpu(com.welnetra.base.util.DeviceInfo.getCpuAbi());
        info.setRamSize(com.welnetra.base.util.DeviceInfo.getTotalMemory());
        info.setOsSdkLevel(Build.VERSION.SDK_INT);
        info.setModel(com.welnetra.base.util.DeviceInfo.getModel());
        info.setScreenLongside(longSide);
        info.setScreenShortside(shortSide);
        info.setScreenInch(String.format(Locale.ENGLISH, "%.1f",
            Math.hypot(longSide / metrics.ydpi, shortSide / metrics.xdpi)));
        info.setSerial(com.welnetra.base.util.DeviceInfo.getSerial());
        info.setChannel(InstanceCache.getInstance(ReferrerHandler.class).getReferrer());
        info.setLanguage(locale.getLanguage());
        info.setTimezone(locale.getTimeZoneId());
        info.setUserStatistic(Prefs.getBooleanIn("QuickSettings", "setting_anonymous_statistics", true));
        return info;
    }

    @Override
    void onAnswer(PooledIntMap args) {
        int error = PooledIntMap.getOrDefaultOf(args, 2, -2);
        UserToken token = PooledIntMap.getOrDefaultOf(args, 4, null);
        Logger.debug(TAG, "register OK, err: " + error);
        if (error == 0 && token != null && !TextUtils.isEmpty(token.getUserToken())) {
            InstanceCache.getInstance(AppChangeHandler.class).saveUserToken(token.getUserToken());
            ObjectEventSource.fire(sender, 1);
        } else {
            ObjectEventSource.fire(sender, 2);
        }
    }
}
