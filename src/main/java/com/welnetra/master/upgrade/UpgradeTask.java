package com.welnetra.master.upgrade;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.welnetra.b.response.ApiResponse;
import com.welnetra.b.version.UpdateInfo;
import com.welnetra.b.version.VersionRequest;
import com.welnetra.base.Logger;
import com.welnetra.base.app.App;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.data.json.GsonHolder;
import com.welnetra.master.job.UrlJob;
import com.welnetra.master.store.SessionPrefs;
import com.welnetra.master.userinfo.AppChangeHandler;
import com.welnetra.net.URLFetcher;
import com.welnetra.net.callback.StatusCallback;

/**
 * Asks <host>/1/version/check whether a newer version is out. Events: 0 answered (0: 0 new or
 * 10000 latest, 1 url, 2 description), 1 failed (0 http code), 2 no answer to offer.
 */
public class UpgradeTask extends UrlJob implements StatusCallback {
    private static final String TAG = UpgradeTask.class.getSimpleName();

    private boolean forced;
    private URLFetcher fetcher;

    @Override
    protected String getPath() {
        return "version";
    }

    @Override
    protected String getVersion() {
        return "1";
    }

    /**
     * A forced job is the silent check, which counts declines and stays quiet when up to date.
     */
    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public boolean isForced() {
        return forced;
    }

    public void start() {
        final String hostUrl = InstanceCache.getInstance(SessionPrefs.class).getText();
        if (TextUtils.isEmpty(hostUrl)) {
            Logger.warn(TAG, "upgrade server url is null");
            PooledIntMap params = PooledIntMap.obtain().put(0, 0);
            getSender().fire(1, params);
            params.recycle();
            return;
        }
        setHost(hostUrl);

        VersionRequest request = new VersionRequest();
        request.setToken(InstanceCache.getInstance(AppChangeHandler.class).getToken());
        request.setPkg(App.getAppPackage());
        request.setVersion(App.getVersionName());
        request.setVersionCode(App.getCurrentVersionCode());

        fetcher = URLFetcher.create();
        fetcher.setUrl(getUrl() + "check")
            .setRequestType(1)
            .setStatusCallback(this)
            .setUploadString("application/json", GsonHolder.gson.toJson(request))
            .start3();
    }

    @Override
    public void onComplete(boolean success, int httpCode, int errorCode) {
        PooledIntMap params = PooledIntMap.obtain();
        ApiResponse<UpdateInfo> response = null;
        if (success) {
            response = GsonHolder.fromJsonOrNull(fetcher.getResponseAsString(),
                new TypeToken<ApiResponse<UpdateInfo>>() {}.getType(), TAG);
        }
        if (response != null) {
            UpdateInfo info = response.getData();
            if (response.getError() == 0 && info != null && !TextUtils.isEmpty(info.getUrl())) {
                getSender().fire(0, params.put(0, 0).put(1, info.getUrl()).put(2, info.getDesc()));
            } else if (response.getError() == 10000) {
                getSender().fire(0, params.put(0, 10000));
            } else {
                getSender().fire(2, params);
            }
        } else {
            getSender().fire(1, params.put(0, httpCode));
        }
        params.recycle();
        fetcher = null;
    }
}
