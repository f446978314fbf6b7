/*
 * Wraps a KillCallback and re-posts each event to the main thread through MainThread.post. This
 * lets killers report from background threads or root-command callbacks while the wrapped callback
 * always runs on the main thread.
 */
package com.welnetra.master.memboost.utils.killer;

import com.welnetra.base.MainThread;
import com.welnetra.master.memboost.model.ProcessRecord;

/**
 * 内存清理结果回调包装类
 */
class MainThreadCallback implements KillCallback {

    final BaseKiller owner;
    KillCallback callback;

    public MainThreadCallback(BaseKiller owner, KillCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    @Override
    public void onKilled(final ProcessRecord process) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onKilled(process);
            }
        });
    }

    @Override
    public void onFinish() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish();
            }
        });
    }
}
