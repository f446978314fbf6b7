package com.welnetra.master.userinfo;

import com.welnetra.data.PreferenceStorage;

/**
 * Keeps the install referrer; the registration sends it as the device's channel.
 */
public class ReferrerHandler extends PreferenceStorage {

    protected ReferrerHandler() {
        super("ReferrerHandler");
    }

    public boolean handleReferrer(String referrer) {
        return getPreferences().edit().putString("referrer", referrer).commit();
    }

    String getReferrer() {
        return getPreferences().getString("referrer", null);
    }
}
