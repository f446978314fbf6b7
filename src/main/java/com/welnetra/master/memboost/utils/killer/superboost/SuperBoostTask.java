/*
 * Runs the pass that ends background apps and force stops the rest behind a full-screen progress
 * mask. killProcesses resets the shared state, builds the mask and starts KillAppsTask. That task
 * fills killedPackages and, when it is non-empty, calls protectPackages, acquireWakeLock and
 * hideMask. protectPackages sends the package list to ForceStopExecutor through
 * AutoExecutorClient, and replies arrive on callback, which advances the mask or ends the run.
 * Ending, by reply or by cancel, runs releaseResources and dismissMask, and the wake lock is held
 * until then.
 */
package com.welnetra.master.memboost.utils.killer.superboost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

import com.welnetra.base.AppContext;
import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.ipc.Receiver;
import com.welnetra.master.base.androidsettings.auto.AutoExecutorClient;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.utils.killer.BaseKiller;
import com.welnetra.master.memboost.utils.killer.superboost.forcestop.ForceStopExecutor;
import com.welnetra.master.ui.view.FullScreenWindowView;

import java.util.ArrayList;
import java.util.List;

public class SuperBoostTask extends BaseKiller {

    SuperBoostMaskView maskView;
    private KillAppsTask killTask;
    private FullScreenWindowView maskWindow;
    private PowerManager.WakeLock wakeLock;

    /**
     * Filled by KillAppsTask and read in its onPostExecute; cleared at the start of each run.
     */
    ArrayList<ProcessRecord> killedPackages = new ArrayList<>();

    /**
     * Polled by KillAppsTask between records; set by cancel and reset by killProcesses.
     */
    boolean cancelled = false;

    @Override
    public int getKillMode() {
        return 3;
    }

    @Override
    public void killProcesses(List<ProcessRecord> records) {
        // Reset before the new task starts, so the previous run's flag and list do not carry over.
        cancelled = false;

        killedPackages.clear();
        // The mask is built on whatever activity is current when the run starts.
        maskView = new SuperBoostMaskView(AppContext.getCurrentActivity());
        maskWindow = new FullScreenWindowView(maskView);

        killTask = new KillAppsTask(this);
        killTask.execute(records);
    }

    @Override
    public void cancel() {
        // Set before the task is cancelled, so loops still running see it and return.
        cancelled = true;

        killTask.cancel();

        releaseResources();
        dismissMask();
    }

    void protectPackages(final ArrayList<String> list) {
        // Appended to the caller's list, so the list sent out always ends with the settings
        // package.
        list.add("com.android.settings");

        // Deferred until the client is connected. Then the listener is registered, and the class
        // event and the package message are sent, in that order.
        InstanceCache.getInstance(AutoExecutorClient.class)
                .runWhenConnected(new Runnable() {
                    @Override
                    public void run() {
                        AutoExecutorClient client = InstanceCache.getInstance(AutoExecutorClient.class);

                        client.addListener(ForceStopExecutor.class.getName(), callback);

                        client.sendClassEvent(ForceStopExecutor.class.getName());

                        Bundle data = new Bundle();
                        data.putStringArrayList("packages", list);
                        // The package list travels in a Bundle under the key "packages".
                        callback.send(30001, 0, data);
                    }
                });
    }

    Receiver callback = new Receiver(false) {
        @Override
        public void onMessage(int id, int usage, Bundle data) {
            // 20002 moves the mask to the next app; 20003, 20004 and 20006 end the run; 20005
            // shows the mask window; other ids are ignored.
            switch (id) {
                case 20002:
                    if (maskView != null) {
                        maskView.showNext();
                    }
                    break;

                case 20003:
                    releaseResources();
                    if (listener != null) {
                        listener.onFinish();
                    }
                    // Let the mask animation finish before dismissing it.
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissMask();
                        }
                    }, 350L);
                    break;

                // Same ending as 20003: release, notify, then dismiss after 350 ms.
                case 20004:
                case 20006:
                    releaseResources();
                    if (listener != null) {
                        listener.onFinish();
                    }
                    MainThread.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissMask();
                        }
                    }, 350L);
                    break;

                case 20005:
                    hideMask();
                    break;

                default:
                    break;
            }
        }
    };

    @SuppressLint("InlinedApi")
    final void hideMask() {
        if (maskWindow != null) {
            maskWindow.show();
        }
    }

    final void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) AppContext.getSystemService(Context.POWER_SERVICE);
        // Held with no timeout until releaseResources releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "MyClean");
        wakeLock.acquire();
    }

    final void dismissMask() {
        if (maskWindow != null) {
            maskWindow.dismiss();
            // Cleared so a second dismiss, e.g. from cancel after an ending reply, does nothing.
            maskWindow = null;
        }
    }

    /**
     * A repeat call releases the wake lock only once because the field is nulled, but it sends the
     * stop event each time.
     */
    final void releaseResources() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }

        AutoExecutorClient client = InstanceCache.getInstance(AutoExecutorClient.class);

        client.addCallback(callback);
        client.sendStopEvent();
    }
}
