/*
 * Stores the time in milliseconds of the last completed campaign check; getCheckTime returns 0
 * when nothing was stored, which CampaignJob treats as never checked.
 */
package com.welnetra.master.campaign.data;

import com.welnetra.data.PreferenceStorage;

public class CampaignJobData extends PreferenceStorage {
    protected CampaignJobData() {
        super("CampaignJobData");
    }

    public boolean setCheckTime(long time) {
        return getPreferences().edit().putLong("__C_C(_P%", time).commit();
    }

    public long getCheckTime() {
        return getPreferences().getLong("__C_C(_P%", 0);
    }
}
