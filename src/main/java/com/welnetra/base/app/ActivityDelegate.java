/*
 * Abstract extension point that an ActivityBase subclass supplies: it passes the Activity and an
 * optional AppCallback class up to ActivityLifecycle and offers no-op input hooks to override.
 */
package com.welnetra.base.app;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * <p>
 * a class that encapsulates Activity detail operations and can be extended
 * </p>
 *
 */
public abstract class ActivityDelegate extends ActivityLifecycle {

    public ActivityDelegate(Activity activity, Class<? extends AppCallback> callbackClass) {
        super(activity, callbackClass);
    }

    protected void handleNewIntent(Intent intent) {
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Returning true consumes the key, so ActivityBase skips the default onKeyDown;
     * handleTouchEvent works the same way for touches.
     */
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    protected boolean handleTouchEvent(MotionEvent event) {
        return false;
    }
}
