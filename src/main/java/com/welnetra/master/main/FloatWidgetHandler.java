/*
 * Holds one pending request, a target scene id plus an action code, and carries it out once the
 * root view shows that scene. setPending stores the pair and, when both are set, adds a listener
 * to the SceneFactory dispatcher that removes itself on event code 4. attach supplies the activity
 * and root view, and performPending does nothing until attach has run. Both values reset to -1
 * once the target is reached, so a request fires at most once.
 */
package com.welnetra.master.main;

import android.app.Activity;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.Asserts;
import com.welnetra.master.floatwidget.FloatWidgetController;
import com.welnetra.master.floatwidget.FloatWidgetHelper;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.stat.Statistics;

public class FloatWidgetHandler {

    /**
     * -1 means no target; performPending acts only when this differs from -1.
     */
    private int targetScene = -1;
    /**
     * Action code: 0 runs float widget callbacks and finishes, 1 rebuilds the stack, 2 finishes, 3
     * adds the main page under a lone scene; -1 is none.
     */
    private int action = -1;
    private MainRootView rootView;
    private Activity activity;

    /**
     * Reacts only to event code 4, which removes this listener; every other code is ignored.
     */
    private ObjectListener listener = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int eventCode, PooledIntMap data) {
            switch (eventCode) {
                case 4:
                    unregisterListener();
                    break;
            }
        }
    };

    private FloatWidgetHandler() {
    }

    public void attach(Activity activity, MainRootView rootView) {
        this.rootView = rootView;
        this.activity = activity;

        // For action 0 the activity's transition is replaced with no animation, which takes effect
        // only if setPending ran before attach.
        if (targetScene != -1 && action == 0) {
            this.activity.overridePendingTransition(0, 0);
        }
    }

    public void setPending(int targetScene, int action) {
        this.targetScene = targetScene;
        this.action = action;

        if (this.targetScene != -1 && this.action != -1) {
            InstanceCache.getInstance(SceneFactory.class).getDispatcher().addListener(listener);
        }
    }

    public boolean performPending() {
        boolean canceled = false;
        // While the current scene differs from the target, the request stays pending, so a later
        // call can still carry it out.
        if (rootView != null && targetScene != -1) {
            if (rootView.getCurrentPosition() == targetScene) {
                switch (action) {
                    case 0:
                        // When the preference is off, nothing runs and canceled stays false, yet
                        // the request is still cleared below.
                        if (Prefs.getBooleanIn("QuickSettings", "show_float_widget", true)) {
                            InstanceCache.getInstance(FloatWidgetController.class).runPendingCallbacks();
                            FloatWidgetHelper.finishActivityQuietly(activity);
                            // true tells the caller that the activity is being finished.
                            canceled = true;
                        }
                        break;
                    case 1:
                        // Pop down to a single scene, then put the main page (1) beneath it
                        while (rootView.getDepth() >= 2) {
                            // Each pass pops one scene, so a depth of 3 takes two passes to reach
                            // 1.
                            InstanceCache.getInstance(SceneFactory.class).popBy(1);
                        }
                        Asserts.checkState(rootView.getDepth() == 1);
                        SceneFactory sceneFactory = InstanceCache.getInstance(SceneFactory.class);
                        // Same insert-then-update pair as MainBackLayout.handleBack: the main page
                        // (1) goes in at index 0, beneath the remaining scene.
                        sceneFactory.enqueueInsert(0, InstanceCache.getInstance(MainScene.class), 1, null);
                        sceneFactory.enqueueUpdate(0, null, InstanceCache.getInstance(MainScene.class));
                        break;
                    case 2:
                        activity.finish();
                        canceled = true;
                        break;
                    case 3:
                        // Runs only with at most one scene, because deeper stacks already have a
                        // scene beneath.
                        if (rootView.getDepth() <= 1) {
                            SceneFactory factory = InstanceCache.getInstance(SceneFactory.class);
                            factory.enqueueInsert(0, InstanceCache.getInstance(MainScene.class), 1, null);
                            factory.enqueueUpdate(0, null, InstanceCache.getInstance(MainScene.class));
                        }
                }
                // Cleared after any action, including the skipped preference case.
                targetScene = -1;
                action = -1;
            }
        }
        return canceled;
    }

    /**
     * The switch has only a default branch, so the listener is removed whatever the action.
     */
    public void unregisterListener() {
        switch (action) {
            default:
                InstanceCache.getInstance(SceneFactory.class).getDispatcher().removeListener(listener);
        }
    }

    /**
     * Reports only for action 0; target 120 maps to "BoxManager", 10 to "Setting", and any other
     * id to "MainPage".
     */
    public void reportEnterMain() {
        if (action == 0) {
            String to = "MainPage";
            switch (targetScene) {
                case 120:
                    to = "BoxManager";
                    break;
                case 10:
                    to = "Setting";
                    break;
            }
            Statistics.trackEvent("FloatWidget.EnterMain", "FloatWidget.EnterMain.To", to);
        }
    }
}
