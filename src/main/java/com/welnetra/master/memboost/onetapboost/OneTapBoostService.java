/*
 * Runs one boost per request. Message 1 starts a BoostJob and, alongside it, a rocket animation in
 * a full-screen overlay. The job's finish event and the animation's end both advance the shared
 * state field, and whichever arrives second shows a result window. That window closes itself after
 * 1500 ms, or opens the main screen when tapped. Closing it returns the state to idle so that the
 * next request can boost again.
 */
package com.welnetra.master.memboost.onetapboost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.MainThread;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.daemon.DaemonModule;
import com.welnetra.master.floatwidget.model.FloatWidgetModel;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.memboost.model.ProcessRecord;
import com.welnetra.master.memboost.model.boost.BoostJob;
import com.welnetra.master.memboost.model.boost.JobBase;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.ui.view.WindowView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneTapBoostService extends DaemonModule {

    private static final String TAG = OneTapBoostService.class.getSimpleName();

    /**
     * BOOST means the job and the animation are both running. DONE means only the job has ended.
     * ANIMATING means only the animation has ended while the job still runs. The last state means
     * both have ended.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_BOOST = 1;
    private static final int STATE_DONE = 2;
    private static final int STATE_ANIMATING = 3;
    private static final int STATE_BOOST_AND_ANIMATION_DONE = 4;

    private int state = STATE_IDLE;

    /**
     * Reset at each boost start and filled from the cleaned-process event. memorySaved is the sum
     * of ProcessRecord.getMemory().
     */
    int boostedCount;

    long memorySaved;

    JobBase boostModel;

    OneTapBoostView boostView;
    WindowView overlayWindow;
    WindowView resultWindow;


    @Override
    protected void onMessage(int what, int arg1, Bundle arg2) {
        switch (what) {
            case 1:
                handleBoostAction();
                break;
        }
    }

    private void handleBoostAction() {

        // Requests in any state other than idle are ignored, so a tap during a boost or while the
        // result shows does nothing.
        switch (state) {
            case STATE_IDLE:
                state = STATE_BOOST;
                startBoost();
                break;
        }

    }

    private void startBoost() {

        Statistics.trackEvent("shortcut.boost");
        Statistics.trackEvent("main.info", "session.on.start", "ClearShortcut");
        Statistics.trackEventImmediate("RocketBoost.TimeSpend");
        Statistics.trackPageViews();
        boostedCount = 0;
        memorySaved = 0;
        boostModel = new BoostJob();
        // The listener is added before start(), so events raised once the job starts reach
        // callback.
        boostModel.getDispatcher().addListener(callback);
        boostModel.start();
        showOverlay();
    }

    private void createOverlay() {
        overlayWindow = new OverlayWindow();
        boostView = new OneTapBoostView(AppContext.getAppContext());
        boostView.setListener(new AnimationStopListener() {

            @Override
            public void onAnimationStop(boolean canceled) {
                onAnimationStopped();
            }
        });
        overlayWindow.setView(boostView);
        overlayWindow.show();
        boostView.start();
    }

    private ObjectListener callback = new ObjectListener() {

        @Override
        public void onEvent(Object sender, int what, PooledIntMap payload) {
            switch (what) {
                // boost job finished
                case 2:
                    // Listeners are cleared and the job is dropped before onBoostFinished, which
                    // may show the result straight away.
                    boostModel.getDispatcher().clear();
                    boostModel = null;
                    onBoostFinished();
                    break;
                // cleaned processes reported
                case 10:
                    List<ProcessRecord> cleaned = payload.getOrDefault(3, null);
                    // The count is replaced, but memory is added to the total. For example,
                    // records of 40 and 60 raise memorySaved from 0 to 100.
                    boostedCount = cleaned.size();
                    for (ProcessRecord process : cleaned) {
                        memorySaved += process.getMemory();
                    }
                    break;

            }
        }
    };

    final void onAnimationStopped() {
        Logger.debug(TAG, "doOnAnimationStop");

        // The overlay is dismissed before the state check, so it closes whatever state the boost
        // is in.
        if (overlayWindow != null) {
            overlayWindow.dismiss();
            overlayWindow = null;
            boostView = null;
        }

        switch (state) {
            case STATE_BOOST:
                state = STATE_ANIMATING;
                break;
            case STATE_DONE:
                state = STATE_BOOST_AND_ANIMATION_DONE;
                showResult();
                break;
        }
    }

    public void showOverlay() {
        createOverlay();
    }

    final void onBoostFinished() {

        // From BOOST, the finish is recorded, the time-spend end event is tracked, and the service
        // waits for the animation. From ANIMATING, the animation has already ended, so the result
        // shows now.
        switch (state) {
            case STATE_BOOST:
                state = STATE_DONE;
                Map<String, String> param = new HashMap<String, String>();
                param.put("RocketBoost.TimeSpend.end", Boolean.toString(true));
                Statistics.trackEventImmediate("RocketBoost.TimeSpend", param);
                break;
            case STATE_ANIMATING:
                state = STATE_BOOST_AND_ANIMATION_DONE;
                showResult();
                break;

        }

        InstanceCache.getInstance(FloatWidgetModel.class).notifyCollapsed();
    }

    private void showResult() {

        resultWindow = new WindowView();
        OneTapBoostResultView resultView = new OneTapBoostResultView(AppContext.getAppContext());
        resultWindow.setView(resultView);
        resultView.setResult(boostedCount, SizeFormatter.formatSize(memorySaved));
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
        resultWindow.show();
        // The window is removed 1500 ms later unless a tap removes it first. In that case
        // dismissResult finds resultWindow null and does nothing.
        MainThread.postDelayed(dismissTask, 1500);

    }

    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissResult();
        }
    };

    final void openMain() {
        Intent it = new Intent(AppContext.getAppContext(),
                MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
        // as the application context.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("show_poster_flag", 1);
        AppContext.getAppContext().startActivity(it);
        dismissResult();
    }

    final void dismissResult() {
        // State returns to idle only when a result window was open. This way the delayed task that
        // runs after a tap cannot reset a newer boost.
        if (resultWindow != null) {
            state = STATE_IDLE;
            resultWindow.dismiss();
            resultWindow = null;
        }

    }
}
