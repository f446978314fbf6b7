/*
 * Drives the upload of log files through the states idle, listing, uploading and done. tryUpload
 * starts a pass only when the state is idle, a host is stored in SessionPrefs and the backoff wait
 * has passed. The listing state runs ListLogFilesTask, then ReadLogFileTask, which sets
 * currentStream and calls uploadBatch; uploadBatch sends the recent records through
 * BehaviorUploader. On success the callback saves the upload time, resets the fail count, deletes
 * the uploaded file and lists again for the next file; on failure it increments the fail count and
 * goes idle. Listeners on the executor get event 1 when an attempt is skipped, 2 after a success
 * and 3 after a failure.
 */
package com.welnetra.master.stat.behavior.upload;

import android.text.TextUtils;

import com.welnetra.b.event.EventRecord;
import com.welnetra.b.event.EventUploadRequest;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.userinfo.AppChangeHandler;
import com.welnetra.master.store.SessionPrefs;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.stat.behavior.store.BehaviorPrefs;
import com.welnetra.master.stat.behavior.store.LogBatch;

import java.util.ArrayList;
import java.util.List;

public class UploadScheduler {
    static final String TAG = UploadScheduler.class.getSimpleName();
    static final int STATE_IDLE = 0;
    private static final int STATE_LIST_FILE = 1;
    private static final int STATE_UPLOADING = 2;
    private static final int STATE_DONE = 3;
    //一个小时
    private static long baseInterval = 3600 * 1000L;
    private ObjectEventSource executor;
    StreamHolder<LogBatch> currentStream;
    private int state = STATE_IDLE;
    /**
     * Registered on BehaviorUploader's sender only while an upload is in flight; eventID 1 means
     * success and any other ID means failure.
     */
    private ObjectListener callback = new ObjectListener() {

        @Override
        public void onEvent(Object sender, int eventID, PooledIntMap params) {
            switch (eventID) {
                case 1: {
                    int err =
                            PooledIntMap.getOrDefaultOf(params, 2, 0);
                    Logger.info(TAG, "UserBehaviorSender OK, err: " + err);

                    InstanceCache.getInstance(BehaviorPrefs.class).saveUploadBackoff(System.currentTimeMillis());
                    InstanceCache.getInstance(BehaviorPrefs.class).resetFailCount();
                    //记录保存时间
                    long lastLogTime = InstanceCache.getInstance(BehaviorPrefs.class).getLastLogTime();
                    // Copies the newest record time of the sent batch, saved by uploadBatch, as
                    // the last send time.
                    InstanceCache.getInstance(BehaviorPrefs.class).saveLastSendTime(lastLogTime);
                    getExecutor().fire(2);
                    // Deletes the file while its stream is still open; releaseStream below closes
                    // it.
                    transition(STATE_DONE);
                }
                break;

                default:
                    InstanceCache.getInstance(BehaviorPrefs.class).incrementFailCount();
                    getExecutor().fire(3);
                    break;
            }
            releaseStream();

            switch (eventID) {
                case 1:
                case 2:
                    // Only IDs 1 and 2 are reported, with 1 counted as success.
                    reportResult("server.userbehavior.upload", eventID == 1);
                    break;

                default:
                    break;
            }

            // Success lists again at once to send the next file, skipping the backoff check in
            // tryUpload; failure ends the pass.
            int nextState = eventID == 1
                    ? STATE_LIST_FILE
                    : STATE_IDLE;
            transition(nextState);
            // Removes every listener from the sender, including this one.
            stopListening();
        }
    };

    public static void reportResult(String name, boolean success) {
        Statistics.trackEventImmediate(name, "server.ret", Boolean.toString(success));
    }

    public ObjectEventSource getExecutor() {
        if (executor == null) {
            executor = new ObjectEventSource();
        }
        return executor;
    }

    private UploadScheduler() {
    }

    public void tryUpload() {
        if (state != STATE_IDLE) {
            Logger.info(TAG, "no need to upload user behavior, uploader is busy");
            Statistics.trackEvent("stat.user.behavior.try.upload.logs.state.busy");
            // Leaves the running pass untouched and only signals that this attempt was skipped.
            getExecutor().fire(1);
            return;
        }
        String host = InstanceCache.getInstance(SessionPrefs.class).getText();
        if (TextUtils.isEmpty(host)) {
            Logger.warn(TAG, "user behavior server url is null");
            Statistics.trackEvent("stat.user.behavior.try.upload.logs.no.url");
            abort();
            return;
        }

        long lastUpload = InstanceCache.getInstance(BehaviorPrefs.class).getUploadBackoff();
        long failCnt = InstanceCache.getInstance(BehaviorPrefs.class).getFailCount();
        // The wait is baseInterval, one hour, doubled for each failure; for example, 2 failures
        // give 4 hours and 3 failures give 8 hours.
        long waitTime = baseInterval * (long) Math.pow(2, failCnt);

        // abs makes a stored time in the future count by its distance; a time 2 hours ahead counts
        // as 2 hours.
        long delta = Math.abs(System.currentTimeMillis() - lastUpload);
        // A lastUpload of 0 means no upload has succeeded yet, so no wait applies.
        if (lastUpload > 0 && delta < waitTime) {
            Logger.info(TAG, "no need to upload user behavior, interval skip");
            Statistics.trackEvent("stat.user.behavior.try.upload.logs.no.interval");
            abort();
            return;
        }

        //启动上传任务
        InstanceCache.getInstance(BehaviorUploader.class).setHost(host);
        transition(STATE_LIST_FILE);
        Statistics.trackEvent("stat.user.behavior.try.upload.logs");
    }

    private void abort() {
        transition(STATE_IDLE);
        getExecutor().fire(1);
        releaseStream();
    }

    /**
     * Sets the state first. The listing state starts ListLogFilesTask, the done state deletes the
     * current file, and other states only record the state.
     */
    void transition(int state) {
        this.state = state;
        switch (state) {
            case STATE_LIST_FILE:
                new ListLogFilesTask(this).execute();
                break;

            case STATE_DONE:
                if (currentStream != null && currentStream.getPath() != null) {
                    FileUtils.deleteFile(currentStream.getPath());
                }
                break;

            default:
        }
    }

    /**
     * Returns 0 for an empty list.
     */
    private long latestTime(List<EventRecord> logs) {
        long maxTime = 0;
        for (EventRecord log : logs) {
            maxTime =
                    log.getLogTime() >= maxTime ? log.getLogTime() : maxTime;
        }
        return maxTime;
    }

    /**
     * Returns true only when a request was sent. With no recent records, the file is deleted
     * through the done state, then abort sets idle and closes the stream. With records but no user
     * token, the file is kept for a later pass.
     */
    final boolean uploadBatch(List<EventRecord> logs) {
        String token = InstanceCache.getInstance(AppChangeHandler.class).getUserToken();
        List<EventRecord> filtered = filterRecent(logs);
        boolean uploaded = false;

        if (filtered.isEmpty() || StringUtils.isEmpty(token)) {
            if (filtered.isEmpty()) {
                Statistics.trackEvent("stat.user.behavior.try.upload.remove.old.logs");
                //所有数据都过期了
                transition(STATE_DONE);
            }
            Statistics.trackEvent("stat.user.behavior.try.upload.logs.no.logs");
            abort();
        } else {
            EventUploadRequest request = new EventUploadRequest();
            request.setEvents(filtered);
            request.setUserToken(token);
            uploaded = true;

            //记录保存时间
            long lastLogTime = latestTime(filtered);
            // Saved before sending; the callback copies it to the last send time only on success.
            InstanceCache.getInstance(BehaviorPrefs.class).saveLastLogTime(lastLogTime);
            //上传日志
            Statistics.trackEventImmediate("server.userbehavior.upload");
            // The listener must be in place before upload, because startFetch checks for a sender.
            startListening();
            // Set before sending, so tryUpload treats the scheduler as busy.
            transition(STATE_UPLOADING);
            InstanceCache.getInstance(BehaviorUploader.class).upload(request);
        }
        return uploaded;
    }

    private List<EventRecord> filterRecent(List<EventRecord> logs) {
        List<EventRecord> filtered = new ArrayList<>();
        if (!logs.isEmpty()) {
            long now = System.currentTimeMillis();
            //去除一个月以前的数据
            long ONE_MONTH = 30 * 24 * 3600 * 1000L;
            long minTime = now - ONE_MONTH;
            for (EventRecord log : logs) {
                if (log.getLogTime() >= minTime) {
                    filtered.add(log);
                }
            }
        }
        return filtered;
    }

    private void startListening() {
        InstanceCache.getInstance(BehaviorUploader.class).getSender().addListener(callback);
    }

    final void stopListening() {
        InstanceCache.getInstance(BehaviorUploader.class).getSender().clear();
    }

    /**
     * Clears the field even when no stream is held.
     */
    final void releaseStream() {
        if (currentStream != null) {
            currentStream.close();
        }
        currentStream = null;
    }
}
