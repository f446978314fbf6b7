/*
 * Base for floating overlay windows. It adds and removes one view through the WindowManager and
 * fans app-state broadcasts out to every live instance. Each instance joins the static windows set
 * when constructed, and addToWindow and hide both require membership. An instance leaves the set
 * only through dismiss, and when the set empties the shared receiver is unregistered. Subclasses
 * supply params via createLayoutParams, call registerReceiver2 to listen, and override the three
 * hooks; hide keeps an instance reusable, but after dismiss it can no longer be shown.
 */
package com.welnetra.master.ui.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.welnetra.base.AppContext;
import com.welnetra.base.Asserts;
import com.welnetra.master.service.GlobalActivityStateService;
import com.welnetra.master.service.StateMonitorService;
import com.welnetra.ui.flux.animation2.Transition;
import com.welnetra.ui.flux.animation2.TransitionListener;
import com.welnetra.ui.flux.animation2.ValueAnimation;

import java.util.HashSet;
import java.util.Set;

/**
 * 悬浮窗口基类.
 * 
 * 功能：监听程序活动状态
 * 
 */
public class WindowView {

    private View view;

    private boolean attached = false;

    /**
     * The receiver iterates this set, and its becoming empty decides when the receiver is
     * unregistered.
     */
    static final Set<WindowView> windows = new HashSet<WindowView>();

    /** 显示在悬浮窗上的所有view共用同一个receiver */
    private static ActivityStateReceiver receiver = null;

    /**
     * Because instances register here, one that is never dismissed keeps the receiver registered.
     */
    public WindowView() {
        windows.add(this);
    }

    public WindowView(View v) {
        view = v;
        windows.add(this);
    }

    /**
     * Only swaps the reference, so call it while detached: hide, moveTo and setWindowAlpha all act
     * on the current view.
     */
    public void setView(View v) {
        view = v;
    }

    /**
     * 将窗口添加到屏幕，同时指定布局
     */
    public void addToWindow(WindowManager.LayoutParams layoutParams) {
        // The attached flag makes repeat calls no-ops, so the same view is never added twice.
        if (!attached) {
            Asserts.checkState(windows.contains(this));
            AppContext.getWindowManager().addView(view, layoutParams);
            attached = true;
        }
    }

    public void show() {
        WindowManager.LayoutParams layoutParams = createLayoutParams();
        Asserts.checkStateWithMessage(layoutParams != null, "Derive class must override this method and return a non-null value");
        addToWindow(layoutParams);
    }

    public void hide() {
        // Detaches but keeps the instance in windows, so show can attach it again.
        if (attached) {
            Asserts.checkState(windows.contains(this));
            AppContext.getWindowManager().removeView(view);
            attached = false;
        }
    }

    @SuppressLint("NewApi")
    public void setShown(boolean visible) {
        if (visible) {
            // Fades the window alpha from 1.0 to 0 over 200 ms, writing each step into the layout
            // params, then dismisses once the animation ends, finished or cancelled.
            ValueAnimation.ofInt().setDuration(200).setFrom(1.0f).setTo(0f).addListener(new TransitionListener() {

                @Override
                public void onStep(Transition tran) {
                    setWindowAlpha(((ValueAnimation) tran).getFloatValue());
                }

                @Override
                public void onEnd(Transition tran, boolean cancelled) {
                    dismiss();
                }

            }).start();
        } else {
            dismiss();
        }
    }

    /**
     * 将窗口真正从WindowManager上移除
     */
    public void dismiss() {
        // Membership is checked first, and hide runs while the instance is still registered
        // because hide checks membership too; a second dismiss on the same instance does not meet
        // that check.
        Asserts.checkState(windows.contains(this));
        hide();
        windows.remove(this);
        // The last window to leave turns off the shared receiver.
        if (windows.isEmpty()) {
            unregisterReceiver2();
        }
    }

    public void moveTo(final int x, final int y) {
        if (attached) {
            // The WindowManager reads x and y relative to the window's gravity; calls made while
            // detached are ignored.
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            layoutParams.x = x;
            layoutParams.y = y;
            AppContext.getWindowManager().updateViewLayout(view, layoutParams);
        }
    }

    protected void setWindowAlpha(float alpha) {
        if (attached) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            layoutParams.alpha = alpha;
            AppContext.getWindowManager().updateViewLayout(view, layoutParams);
        }
    }

    /**
     * getX and getY cast without checking, so they need the WindowManager params the view carries
     * after addToWindow.
     */
    public int getX() {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        return lp.x;
    }

    public int getY() {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        return lp.y;
    }

    /**
     * Also accepts FrameLayout params, and returns top-start for any other kind or for none.
     */
    public int getGravity() {
        if (view.getLayoutParams() instanceof WindowManager.LayoutParams) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            return lp.gravity;
        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
            return lp.gravity;
        }

        return Gravity.TOP | Gravity.START;
    }

    public final boolean isAttached() {
        return view != null && attached;
    }

    /**
     * The receiver == null check means only the first call starts GlobalActivityStateService and
     * registers; later calls do nothing until unregisterReceiver2. A null scheduler delivers
     * broadcasts on the main thread.
     */
    protected void registerReceiver2() {
        if (receiver == null) {
            AppContext.getAppContext().startService(new Intent(AppContext.getAppContext(), GlobalActivityStateService.class));
            IntentFilter filter = new IntentFilter();
            filter.addAction(StateMonitorService.ACTION_HOME);
            filter.addAction(StateMonitorService.ACTION_INNER);
            filter.addAction(StateMonitorService.ACTION_OTHER);
            receiver = new ActivityStateReceiver();
            AppContext.getAppContext().registerReceiver(receiver, filter, null, null);
        }
    }

    /**
     * Clearing the static field lets a later registerReceiver2 register again.
     */
    protected void unregisterReceiver2() {
        if (receiver != null) {
            AppContext.getAppContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * The default is a wrap-content, portrait TYPE_PHONE overlay that takes no key focus and lets
     * touches outside it pass to the windows behind.
     */
    protected WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();

        layout.type = WindowManager.LayoutParams.TYPE_PHONE;
        layout.format = PixelFormat.RGBA_8888;
        layout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        layout.width = WindowManager.LayoutParams.WRAP_CONTENT; // View 的宽度
        layout.height = WindowManager.LayoutParams.WRAP_CONTENT; // View 的高度

        layout.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        return layout;
    }

    /**
     * Empty hook run on every live window for ACTION_HOME; onAppPaused matches ACTION_INNER and
     * onActivityChanged matches ACTION_OTHER.
     */
    protected void onAppResumed() {
    }

    protected void onAppPaused() {
    }

    protected void onActivityChanged(String packageName, String activityName) {
    }

    /** 显示在悬浮窗上的所有view共用同一个receiver */
    public class ActivityStateReceiver extends BroadcastReceiver {

        /**
         * Calls the hook matching the action on every instance in windows; for ACTION_OTHER the
         * package and activity extras are null when the broadcast leaves them out.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (StateMonitorService.ACTION_HOME.equals(action)) {
                for (WindowView window : WindowView.windows) {
                    window.onAppResumed();
                }
            } else if (StateMonitorService.ACTION_INNER.equals(action)) {
                for (WindowView window : WindowView.windows) {
                    window.onAppPaused();
                }
            } else if (StateMonitorService.ACTION_OTHER.equals(action)) {
                String pkg = intent.getStringExtra("package");
                String activity = intent.getStringExtra("activity");
                for (WindowView window : WindowView.windows) {
                    window.onActivityChanged(pkg, activity);
                }
            }
        }
    }

}
