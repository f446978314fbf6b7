/*
 * When onReplace runs, the delegate calls DaemonService.startWithCallback. Once that callback
 * fires, it requests the one-tap boost through OneTapBoostController and finishes the activity.
 */
package com.welnetra.master.memboost.onetapboost;

import com.welnetra.base.app.ActivityBase;
import com.welnetra.base.app.ActivityDelegate;
import com.welnetra.base.app.ActivityLifecycle;
import com.welnetra.base.d.model.Subscriber;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.MainProcess;

public class OneTapBoostActivityDelegate extends ActivityDelegate {

    final ActivityBase activity;

    public OneTapBoostActivityDelegate(ActivityBase rootActivity) {
        super(rootActivity, MainProcess.class);
        this.activity = rootActivity;
    }

    @Override
    protected void onReplace(ActivityLifecycle lifecycle) {
        DaemonService.startWithCallback(finishCallback);
    }

    /**
     * Fires from the start callback. The boost request is sent first, and the activity is finished
     * only after that.
     */
    private final Subscriber finishCallback = new Subscriber() {
        @Override
        public void onEvent() {
            InstanceCache.getInstance(OneTapBoostController.class).runPendingCallbacks();
            activity.finish();
        }
    };
}
