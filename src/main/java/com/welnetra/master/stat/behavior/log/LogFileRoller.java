/*
 * Buffers behavior records in memory and persists them through LogWriteTask into JSON files under
 * filesDir/user_behavior_log. addLog and flush both go through scheduleWrite, which starts a write
 * only when the state is idle and marks it busy; the task sets it back to idle. Before each write,
 * rollAndWrite starts a new file when there is none or the current file was named more than an
 * hour ago. File names have the form timestamp-pid-sequence, so the creation time can be read back
 * from the name.
 */
package com.welnetra.master.stat.behavior.log;

import android.content.SharedPreferences;

import com.welnetra.b.event.EventRecord;
import com.welnetra.base.Logger;
import com.welnetra.base.app.App;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.Prefs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 用户行为日志文件 rolling
 */
public class LogFileRoller {
    protected static final String TAG = LogFileRoller.class.getSimpleName();
    /**
     * 忙碌（写入中）状态
     */
    private static final int STATE_BUSY = 1;
    /**
     * 闲置状态
     */
    static final int STATE_IDLE = 2;

    /**
     * 日志文件滚动间隔
     */
    private static final long TIME_TOLERANCE = 3600 * 1000;
    /**
     * 状态
     */
    int state;
    /**
     * 日志列表
     */
    List<EventRecord> logs;
    /**
     * 文件名
     */
    private String fileName;

    /**
     * 序列号(已达到线程安全)
     */
    private AtomicInteger sequence;

    /**
     * 构造函数
     */
    private LogFileRoller() {
        this.state = STATE_IDLE;
        this.logs = new CopyOnWriteArrayList<>();
        this.sequence = new AtomicInteger(0);
    }

    /**
     * 添加日志
     *
     * @param eventType 日志类型
     */
    public void addLog(int eventType) {
        SharedPreferences quick = Prefs.prefs("QuickSettings");
        // Defaults to true, so tracking stays on until the setting is stored as false.
        boolean tracking = quick.getBoolean("setting_anonymous_statistics", true);
        if (!tracking) {
            return;
        }
        EventRecord log = new EventRecord();
        log.setLogTime(System.currentTimeMillis());
        log.setEventType(eventType);
        logs.add(log);
        // If a write is in progress the record stays queued and is written by a later addLog or
        // flush.
        scheduleWrite();
    }

    /**
     * 准备写入
     */
    private void scheduleWrite() {
        switch (state) {
            case STATE_IDLE:
                //设置忙碌状态
                state = STATE_BUSY;
                //开始写日志
                rollAndWrite();
                break;
            default:
                break;
        }
    }

    /**
     * 检查日志是否可写，并启动写流程
     */
    public void flush() {
        scheduleWrite();
    }

    private int nextSequence() {
        // Wraps to the range 0 to 999; the 1000th call yields 0.
        return sequence.incrementAndGet() % 1000;
    }

    private String newFileName() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String pid = String.valueOf(App.getPid());
        String seq = String.valueOf(nextSequence());
        String fileName = String.format("%s-%s-%s", timestamp, pid, seq);
        return FileUtils.joinPaths(FileUtils.filesDir, "user_behavior_log", fileName);
    }

    final String getFileName() {
        return fileName;
    }

    /**
     * Returns the current file's creation time parsed from its name, not the time of the newest
     * record; for example, a name "1500-42-7" yields 1500. It returns 0 when there is no file or
     * the path does not split into directory and name, and that makes needsRoll start a new file.
     */
    private long getLastLogTime() {
        long last = 0;
        String fileName = getFileName();
        if (fileName != null) {
            //获取文件目录
            String[] paths = FileUtils.splitPath(fileName);
            if (paths.length == 2) {
                //获取文件名
                String name = paths[1];
                String[] nameParts = name.split("-");
                if (nameParts.length > 1) {
                    last = Long.valueOf(nameParts[0]);
                }
            }
        }
        return last;
    }

    /**
     * Only the name changes; the previous file stays on disk for upload.
     */
    private String rollFile() {
        String current = getFileName();
        String next = newFileName();
        Logger.verbose(TAG, "rolling file, current: %s, next: %s", current, next);

        this.fileName = next;
        return next;
    }

    /**
     * 需要滚？
     *
     * @return true 表示需要滚，否则为不需要
     */
    private boolean needsRoll() {
        return fileName == null || (System.currentTimeMillis() - getLastLogTime() > TIME_TOLERANCE);
    }

    /**
     * Rolling happens on the calling thread before the task starts, so the task reads the new
     * name.
     */
    private void rollAndWrite() {
        if (needsRoll()) {
            rollFile();
        }
        new LogWriteTask(this).execute();
    }
}
