/*
 * Records user behavior events and prompts the uploader. track and flush pass records to the
 * shared LogFileRoller instance from InstanceCache, which writes them to disk. Both then post a
 * call to UploadScheduler.tryUpload through MainThread, 1000 ms later. logAppStartDaily logs event
 * type 1 at most once per calendar day, by comparing the current time with the stored first log
 * time.
 */
package com.welnetra.master.stat.behavior;

import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.TimeUtil;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.stat.behavior.log.LogFileRoller;
import com.welnetra.master.stat.behavior.store.BehaviorPrefs;
import com.welnetra.master.stat.behavior.upload.UploadScheduler;

public class BehaviorTracker {
    private static final String TAG = BehaviorTracker.class.getSimpleName();

    /**
     * 写入待保存的行为日志并尝试上传
     */
    public static void flush() {
        // Records already queued are written only if no write is in progress; no new record is
        // added here.
        InstanceCache.getInstance(LogFileRoller.class).flush();
        //1s 后尝试上传
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                InstanceCache.getInstance(UploadScheduler.class).tryUpload();
            }
        }, 1000);
    }

    /**
     * 跟踪用户操作
     *
     * @param eventType 用户操作类型
     */
    public static void track(int eventType) {
        InstanceCache.getInstance(LogFileRoller.class).addLog(eventType);
        //1s 后尝试上传
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                InstanceCache.getInstance(UploadScheduler.class).tryUpload();
            }
        }, 1000);
    }

    /**
     * 收集打开 app 的行为日志
     */
    public static void logAppStartDaily() {
        // A stored value of 0 means no app start was logged yet, because BehaviorPrefs reads a
        // missing value as 0.
        long firstLogTime = InstanceCache.getInstance(BehaviorPrefs.class).getFirstLogTime();
        long currentTimeMillis = System.currentTimeMillis();
        //不是同一天以后/还没有记录，才能记录
        if (firstLogTime != 0 && TimeUtil.isSameDay(firstLogTime, currentTimeMillis)) {
            Logger.info(TAG, "skipped, no need to log app start daily because of the same day");
            return;
        }
        track(1);
        // The time is saved even when addLog drops the record because anonymous statistics is off,
        // so the day still counts as logged.
        InstanceCache.getInstance(BehaviorPrefs.class).saveFirstLogTime(currentTimeMillis);
        Statistics.trackEvent("stat.user.behavior.app.start.daily");
    }
}
