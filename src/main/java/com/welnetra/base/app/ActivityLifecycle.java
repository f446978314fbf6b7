package com.welnetra.base.app;

import android.app.Activity;

/**
 * The lifecycle of one activity as a component of the app. Its states (1 create, 2 start,
 * 3 resume, 4 pause, 5 stop, 6 destroy) drive the app's state while it is the current component.
 */
public abstract class ActivityLifecycle {
    public final Activity activity;
    public final StateHolder state = new StateHolder();
    private final Class<? extends AppCallback> callbackClass;

    public ActivityLifecycle(Activity activity, Class<? extends AppCallback> callbackClass) {
        this.activity = activity;
        this.callbackClass = callbackClass;
    }

    public int getState() {
        return state.getState();
    }

    /**
     * The app hears of create, start and resume before the hooks run, and of pause, stop and
     * destroy after.
     */
    public void setState(int newState) {
        state.setState(newState);
        switch (newState) {
        case 1:
            ActivityLifecycle replaced = App.getCurrentComponent();
            App.initCallback(callbackClass);
            App.dispatchComponentState(this, newState);
            onReplace(replaced);
            break;
        case 2:
            App.dispatchComponentState(this, newState);
            onStart();
            break;
        case 3:
            App.dispatchComponentState(this, newState);
            onResume();
            break;
        case 4:
            App.dispatchComponentState(this, newState);
            break;
        case 5:
            onStop();
            App.dispatchComponentState(this, newState);
            break;
        case 6:
            onDestroy();
            App.dispatchComponentState(this, newState);
            break;
        }
    }

    /**
     * Called once the activity is created, with the component that was current before it.
     */
    protected void onReplace(ActivityLifecycle replaced) {
    }

    protected void onStart() {
    }

    protected void onResume() {
    }

    protected void onStop() {
    }

    protected void onDestroy() {
    }
}
