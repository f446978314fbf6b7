/*
 * Stores upload bookkeeping in the preference file "ubd": the last sent and last logged record
 * times, the first daily log time, the time of the last successful upload used for backoff, and
 * the count of failed uploads. Each write uses commit, so it completes synchronously and returns
 * whether it was saved, and each missing value reads as 0.
 */
package com.welnetra.master.stat.behavior.store;

import com.welnetra.data.PreferenceStorage;

public class BehaviorPrefs extends PreferenceStorage {

    protected BehaviorPrefs() {
        super("ubd");
    }

    /**
     * 保存上一次发送的时间
     *
     * @param lastUploadTime 上一次发送的时间
     * @return true:保存成功，false:保存失败
     */
    public boolean saveLastSendTime(long lastUploadTime) {
        return putLongValue("_)U_L_T(_P%", lastUploadTime);
    }

    /**
     * 保存上一次记录的时间
     *
     * @param lastLogTime 上一次记录的时间
     * @return true:保存成功，false:保存失败
     */
    public boolean saveLastLogTime(long lastLogTime) {
        return putLongValue("_)T_U_L_T(_P%", lastLogTime);
    }

    /**
     * 获取上一次记录的时间
     *
     * @return 上一次记录的时间
     */
    public long getLastLogTime() {
        return getLongValue("_)T_U_L_T(_P%");
    }

    /**
     * 保存首次记录的时间
     *
     * @param firstLogTime 首次记录的时间
     * @return true:保存成功，false:保存失败
     */
    public boolean saveFirstLogTime(long firstLogTime) {
        return putLongValue("_)A_S_D_T(_P%", firstLogTime);
    }

    /**
     * 获取首次记录的时间
     *
     * @return 首次记录的时间
     */
    public long getFirstLogTime() {
        return getLongValue("_)A_S_D_T(_P%");
    }

    private boolean putLongValue(String key, long time) {
        return getPreferences().edit()
                .putLong(key, time)
                .commit();
    }

    private long getLongValue(String key) {
        return getPreferences().getLong(key, 0);
    }

    /**
     * Holds the time of the last successful upload; UploadScheduler waits from this time before
     * the next attempt.
     */
    public boolean saveUploadBackoff(long current) {
        return getPreferences().edit()
                .putLong("_)U_B(_P%", current)
                .commit();
    }

    public long getUploadBackoff() {
        return getPreferences().getLong("_)U_B(_P%", 0);
    }

    /**
     * Called after a successful upload, so the backoff wait drops back to its base interval.
     */
    public boolean resetFailCount() {
        return getPreferences().edit().putInt("_)U_B_F_C(_P%", 0).commit();
    }

    /**
     * Reads the count and writes it plus one; for example, 2 becomes 3.
     */
    public boolean incrementFailCount() {
        return getPreferences().edit().putInt("_)U_B_F_C(_P%", getFailCount() + 1)
                .commit();
    }

    public int getFailCount() {
        return getPreferences().getInt("_)U_B_F_C(_P%", 0);
    }
}
