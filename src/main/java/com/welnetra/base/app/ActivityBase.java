/*
 * Base Activity that passes each lifecycle callback to a delegate made by the subclass, as a
 * numeric state from 1 (create) to 6 (destroy) through setState. New intents, activity results,
 * key presses and touches also go to the delegate, and the platform handler runs only when the
 * delegate does not consume a key or touch. A static map holds the newest instance of each
 * concrete class. When another instance of that class is created, the older instance's delegate is
 * detached and driven to destroyed, so its later callbacks do nothing.
 */
package com.welnetra.base.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welnetra.base.Logger;

import java.util.HashMap;

public abstract class ActivityBase extends Activity {

    /**
     * Holds one entry per concrete subclass, the instance created last. Entries are replaced and
     * never removed, so the map keeps that instance reachable.
     */
    private static final HashMap<Class<?>, ActivityBase> instances = new HashMap<>();
    /**
     * Set to null once a newer instance of the same class replaces this one, which is why the
     * callbacks below check it before use.
     */
    private ActivityDelegate delegate;

    protected abstract ActivityDelegate createDelegate();

    public ActivityBase() {
        delegate = createDelegate();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Logger.warn("APP", "Activity(%s) onCreate", this);

        // When a new instance of the same Activity class is created, drive the previous
        // instance's delegate to the destroyed state.
        // States: 1 create, 2 start, 3 resume, 4 pause, 5 stop, 6 destroy.
        Class<? extends ActivityBase> key = getClass();
        ActivityBase oldActivity = instances.get(key);
        instances.put(key, this);
        if (oldActivity != null) {
            ActivityLifecycle component = oldActivity.delegate;
            oldActivity.delegate = null;

            // The fall-through walks the old delegate through the steps it has not reached. State
            // 3 becomes 4, then 5, then 6. State 2 becomes 5 then 6. States 1 and 5 go straight to
            // 6. A delegate already at 6 is left alone.
            switch (component.state.getState()) {
            case 2:
                component.setState(5);
            case 1:
            case 5:
                component.setState(6);
                break;
            case 3:
                component.setState(4);
            case 4:
                component.setState(5);
                component.setState(6);
                break;
            }
        }
        super.onCreate(savedInstanceState);
        // Reported only after super.onCreate has run and after any older instance has been torn
        // down.
        delegate.setState(1);
    }

    @Override
    protected final void onStart() {
        Logger.warn("APP", "Activity(%s) onStart", this);
        super.onStart();
        if (delegate != null)
            delegate.setState(2);
    }

    @Override
    protected final void onPause() {
        Logger.warn("APP", "Activity(%s) onPause", this);
        super.onPause();
        if (delegate != null)
            delegate.setState(4);
    }

    @Override
    protected final void onResume() {
        Logger.warn("APP", "Activity(%s) onResume", this);
        super.onResume();
        if (delegate != null)
            delegate.setState(3);
    }

    @Override
    protected final void onStop() {
        Logger.warn("APP", "Activity(%s) onStop", this);
        super.onStop();
        if (delegate != null)
            delegate.setState(5);
    }

    @Override
    protected final void onDestroy() {
        Logger.warn("APP", "Activity(%s) onDestroy", this);
        super.onDestroy();
        if (delegate != null)
            delegate.setState(6);
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        if (delegate != null)
            delegate.handleNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null)
            delegate.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercepted = false;

        if (delegate != null)
            intercepted |= delegate.handleKeyDown(keyCode, event);

        // A key the delegate consumes ends here; otherwise the default Activity handling decides
        // the result.
        return intercepted ? true : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercepted = false;

        if (delegate != null)
            intercepted |= delegate.handleTouchEvent(event);

        return intercepted ? true : super.onTouchEvent(event);
    }
}
