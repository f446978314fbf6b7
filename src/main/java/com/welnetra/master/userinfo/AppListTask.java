package com.welnetra.master.userinfo;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.welnetra.b.device.AppInfo;
import com.welnetra.b.device.AppListRequest;
import com.welnetra.b.response.ApiResponse;
import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.master.store.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the installed apps to <host>/1/device/applist when they changed since the last send.
 * Events: 1 sent or nothing to send, 2 failed.
 */
public class AppListTask extends DeviceRequestTask {
    static final String TAG = AppListTask.class.getSimpleName();

    @Override
    protected void execute() {
        if (!InstanceCache.getInstance(AppChangeHandler.class).isChanged()) {
            Logger.info(TAG, "app list not changed, skip");
            ObjectEventSource.fire(sender, 1);
        } else {
            retry();
        }
    }

    @Override
    protected void retry() {
        final String hostUrl = InstanceCache.getInstance(SessionPrefs.class).getText();
        final String token = InstanceCache.getInstance(AppChangeHandler.class).getUserToken();
        if (TextUtils.isEmpty(hostUrl) || TextUtils.isEmpty(token)) {
            Logger.warn(TAG, "app list server url or user token is empty");
            ObjectEventSource.fire(sender, 2);
            return;
        }
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo pkg : AppContext.getPackageManager().getInstalledPackages(0)) {
            AppInfo app = new AppInfo();
            app.setPkgName(pkg.packageName);
            app.setVersionCode(pkg.versionCode);
            apps.add(app);
        }
        AppListRequest request = new AppListRequest();
        request.setUserToken(token);
        request.setApplications(apps);

        send(hostUrl, "applist", request, new TypeToken<ApiResponse<Void>>() {}.getType());
    }

    @Override
    void onAnswer(PooledIntMap args) {
        if (PooledIntMap.getOrDefaultOf(args, 2, -2) == 0) {
            InstanceCache.getInstance(AppChangeHandler.class).markChanged(false);
            ObjectEventSource.fire(sender, 1);
        } else {
            ObjectEventSource.fire(sender, 2);
        }
    }
}
