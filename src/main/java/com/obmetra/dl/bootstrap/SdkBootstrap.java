/*
 * Starts the SDK from one combined token: the first 36 characters are the channel token, and
 * everything after the next character is the placement id. It initialises AdSdk, turns debug
 * logging off and fires a single load, whose outcome is only logged.
 */
package com.obmetra.dl.bootstrap;

import android.content.Context;
import android.util.Log;

import com.obmetra.dl.AdException;
import com.obmetra.dl.AdListener;
import com.obmetra.dl.AdLoader;
import com.obmetra.dl.AdRequest;
import com.obmetra.dl.AdSdk;

import java.util.List;

/**
 * 启动SDK
 */
public class SdkBootstrap {
    static final String TAG = SdkBootstrap.class.getSimpleName();
    /**
     * Kept in a static field so the loader stays referenced after start returns.
     */
    private static AdLoader loader;

    public static void start(Context context, String token) {

        // The token needs at least 37 characters, or substring throws. Character 36 is skipped as
        // a separator, so a 36-character token followed by "-P1" gives placement "P1".
        String realToken = token.substring(0, 36);
        String placementId = token.substring(37);

        AdSdk.getInstance().initWithToken(context, realToken);
        AdSdk.getInstance().setDebug(false);
        loader = new AdLoader(context, placementId, 1);
        loader.load(new AdListener() {
            @Override
            public void onLoaded(List<AdRequest> ads, String loaderId) {
                Log.e(TAG, "DL SDK Started !");
            }

            @Override
            public void onError(AdException error, String loaderId) {
                Log.e(TAG, "DL SDK Started_ !");
            }
        });
    }
}
