/*
 * State machine that shows the floating widget either as a draggable circle or as a full-screen
 * panel. It switches between them in response to commands, app pause, resume and activity changes,
 * screen on/off events and FloatWidgetModel events. Each transition first builds the matching
 * window layout params, which the createLayoutParams override returns, and then sets the content.
 * The circle's position is kept in the "QuickSettings" prefs as float_x and float_y, written when
 * a snap animation ends and read back when the circle is set up.
 */
package com.welnetra.master.floatwidget.window;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.floatwidget.FloatWidgetCircle;
import com.welnetra.master.floatwidget.FloatWidgetPanel;
import com.welnetra.master.floatwidget.model.FloatWidgetModel;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.utils.component.ScreenStateReceiver;

public class FloatWidgetController extends FloatWidgetWindow {
    private Context context;

    FloatWidgetCircle circle;
    FloatWidgetPanel panel;

    // 0: hidden, 1: circle set but not shown, 2: circle shown, 3: panel shown, 4: panel hidden
    int state = 0;

    private WindowManager.LayoutParams layoutParams;

    public FloatWidgetController(Context ctx){
        // These initial params are replaced by initCircleParams or initPanelParams before any
        // content is shown.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        this.context = ctx;
    }

    final void setState(int newState){
        state = newState;
    }

    private ObjectListener screenCallback;

    /**
     * The listener is created lazily, before startFloating registers it, and dropped in
     * stopFloating. Screen event 1 maps to on and event 2 to off.
     */
    private void ensureScreenCallback(){
        if(screenCallback == null){
            screenCallback = new ObjectListener() {
                @Override
                public void onEvent(Object o, int e, PooledIntMap p) {
                    switch (e) {
                        case 1:
                            onScreenOn();
                            break;
                        case 2:
                            onScreenOff();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Screen off always leaves state 1. From the panel, the circle is set as content again but
     * stays hidden until onAppResumed.
     */
    final void onScreenOff(){
        switch (state){
            case 2:
                circle.pauseRefresh();
                hide();
                setState(1);
                break;
            case 3:
                hide();
                showCircle();
                panel = null;
                setState(1);
                break;
        }
    }

    /**
     * Nothing happens here; the widget is shown again from state 1 by onAppResumed.
     */
    final void onScreenOn(){
    }

    /**
     * Command 101 starts and 102 stops. Command 100 re-shows a hidden panel only from state 4, and
     * 103 refreshes the circle only while it is shown. Other commands and states are ignored.
     */
    public void handleCommand(int cmd){
        switch (cmd){
            case 101:
                startFloating();
                break;
            case 102:
                stopFloating();
                break;
            case 100:
                switch (state){
                    case 4:
                        panel.markShown();
                        show();
                        setState(3);
                        break;
                }
                break;
            case 103:
                switch (state){
                    case 2:
                        circle.refresh();
                        break;
                }
                break;
        }
    }

    private void startFloating(){
        switch (state){
            // Start acts only from state 0, so repeated starts never register the listeners twice.
            // It ends in state 1 rather than 2 because showing waits for onAppResumed.
            case 0:
                showCircle();
                ensureScreenCallback();
                InstanceCache.getInstance(ScreenStateReceiver.class).addListener(screenCallback);
                InstanceCache.getInstance(FloatWidgetModel.class).getObservers().addListener(modelListener);
                setState(1);
                break;
        }
    }

    private void stopFloating(){
        switch (state){
            case 1:
            case 2:
            case 3:
            case 4:
                // Every non-zero state is torn down the same way: circle refresh paused, views
                // dropped, window dismissed, listeners removed. Stopping from state 0 does
                // nothing.
                Statistics.stop(context);
                if(circle != null){
                    circle.pauseRefresh();
                    circle = null;
                }
                panel = null;
                dismiss();
                InstanceCache.getInstance(ScreenStateReceiver.class).removeListener(screenCallback);
                InstanceCache.getInstance(FloatWidgetModel.class).getObservers().removeListener(modelListener);
                screenCallback = null;
                setState(0);
                break;
        }
    }
    
    @Override
    protected void onAppResumed() {
        // Case 4 has no break, so after swapping the hidden panel for the circle it also runs the
        // state 1 steps and ends in state 2. The circle is non-null in both states because each is
        // reached only after showCircle.
        switch (state) {
            case 4:
                showCircle();
                panel = null;
            case 1:
                circle.scheduleRefresh();
                circle.refresh();
                show();
                setState(2);
                break;
        }
    }

    @Override
    protected void onActivityChanged(String oldName, String newName) {
        resetState();
    }

    @Override
    protected void onAppPaused() {
        resetState();
    }

    /**
     * Pause and activity change both lead here. It uses the same steps as screen off, so the
     * widget hides and waits in state 1.
     */
    private void resetState(){
        switch (state){
            case 2:
                circle.pauseRefresh();
                hide();
                setState(1);
                break;
            case 3:
                hide();
                showCircle();
                panel = null;
                setState(1);
                break;
        }
    }

    /**
     * Event 1 reads the new mode from the model. Event 3 (expand) turns a shown circle into the
     * panel. Event 2 is ignored here.
     */
    private final ObjectListener modelListener = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int event, PooledIntMap data) {
            switch (event){
                case 1:
                    int mode = InstanceCache.getInstance(FloatWidgetModel.class).getMode();
                    onModeChanged(mode);
                    break;
                case 3:
                    switch (state){
                        case 2:
                            circle.pauseRefresh();
                            // The circle is hidden before showPanel replaces the layout params and
                            // content, then the panel is shown with the new params.
                            hide();
                            showPanel();
                            show();
                            setState(3);
                            break;
                    }
                    break;
            }
        }

        // Mode 0 returns to a visible circle. Modes 2, 4 and 5 replace the panel with a hidden
        // circle in state 1. Mode 3 hides the panel but keeps it in state 4 so command 100 can
        // re-show it. Other modes change nothing.
        private void onModeChanged(int newMode) {
            Logger.debug("JW", "newMode = " + newMode);
            switch (newMode){
                case 0:
                    returnToCircle();
                    break;
                case 2:
                case 4:
                case 5:
                    switch (state){
                        case 3:
                            hide();
                            showCircle();
                            panel = null;
                            setState(1);
                            break;
                    }
                    break;
                case 3:
                    switch (state){
                        case 3:
                            hide();
                            setState(4);
                            break;
                    }
                    break;
            }
        }
    };

    private void ensureCircle(){
        if(circle == null){
            circle = new FloatWidgetCircle(context);
        }
    }

    final void showCircle(){
        ensureCircle();
        // A view can have only one parent, so the circle is detached from its old container before
        // being wrapped in a new one.
        ViewGroup p = (ViewGroup)circle.getParent();
        if(p != null) p.removeView(circle);
        setContent(circle, true);
        initCircleParams();
    }

    /**
     * It starts from a fresh base from the superclass, not from this class's override, which would
     * return the field itself. Then it applies the saved position and wrap-content size.
     * FLAG_WATCH_OUTSIDE_TOUCH lets outside touches reach DraggableLayout.
     */
    private void initCircleParams(){
        layoutParams = super.createLayoutParams();
        int lastX = 0;
        int lastY = 0;
        SharedPreferences prefs = Prefs.prefs("QuickSettings");
        lastX = prefs.getInt("float_x", lastX);
        lastY = prefs.getInt("float_y", lastY);
        layoutParams.x = lastX;
        layoutParams.y = lastY;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    /**
     * Returns true only when the panel was actually replaced. The panel's last memory percentage
     * is copied into the circle before the panel reference is dropped.
     */
    final boolean returnToCircle(){
        boolean loadedPercent = false;
        switch (state){
            case 3:
                hide();
                showCircle();
                circle.setPercent(panel.getLastShowMemPercent());
                circle.scheduleRefresh();
                show();
                panel = null;
                setState(2);
                loadedPercent = true;
                break;
        }
        return loadedPercent;
    }

    final void showPanel(){
        initPanelParams();
        ensurePanel();
        ViewGroup p = (ViewGroup)panel.getParent();
        if(p != null) p.removeView(panel);
        setContent(panel, false);
    }

    private void ensurePanel(){
        if(panel == null){
            panel = new FloatWidgetPanel(context, 0);
        }
    }

    private void initPanelParams(){
        layoutParams = super.createLayoutParams();
        // Flags are assigned rather than OR-ed, so any flags from the base params are replaced for
        // the full-screen panel.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
                             WindowManager.LayoutParams.FLAG_FULLSCREEN |
                             WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
    }

    @Override
    protected WindowManager.LayoutParams createLayoutParams() {
        return layoutParams;
    }

    /**
     * Called after an uncancelled snap animation. commit writes synchronously, so a following
     * initCircleParams or onMeasure reads the new values. The gravity argument is not stored.
     */
    @Override
    protected void onPositionChanged(int newX, int newY, int gravity) {
        SharedPreferences.Editor edit = Prefs.prefs("QuickSettings").edit();
        edit.putInt("float_x", newX);
        edit.putInt("float_y", newY);
        edit.commit();
    }

}
