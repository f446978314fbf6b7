/*
 * Common base for process killers: a mode number, a kill call for a list of processes, cancel, and
 * a listener that is wrapped so its events are posted to the main thread.
 */
package com.welnetra.master.memboost.utils.killer;

import com.welnetra.master.memboost.model.ProcessRecord;

import java.util.List;

/**
 * 内存清理组件基类, 定义所有内存清理方式的通用方法
 */
public abstract class BaseKiller {
    public abstract int getKillMode();

    public abstract void killProcesses(List<ProcessRecord> runningList);

    public abstract void cancel();

    /**
     * 设置清理回调
     *
     * @param listener listener
     */
    public void setListener(KillCallback listener) {
        // Wrapping here is what moves callbacks onto the main thread; passing null clears the
        // listener.
        this.listener = listener == null ? null : new MainThreadCallback(this, listener);
    }

    /**
     * Subclasses and their tasks read this field directly, so a value assigned here without
     * setListener is not wrapped.
     */
    public KillCallback listener;
}
