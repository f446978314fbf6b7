/*
 * Stands in for a torch by adding a full-screen white FlashOverlayView as a system window, kept on
 * at full brightness and locked to portrait. turnOn adds the view and turnOff removes it. Both
 * close system dialogs and notify listeners, and the overlay itself calls turnOff from its icon
 * and from the Back key.
 */
package com.welnetra.master.torch;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.welnetra.base.AppContext;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.WeakArgEventSource;
import com.welnetra.master.base.report.DeviceControl;
import com.welnetra.ui.screen.ScreenMetrics;

public class OverlayFlashController extends FlashController {
	private boolean on = false;
	private FlashOverlayView overlayView;

	public OverlayFlashController() {
		// One overlay view is built up front and reused by every turnOn and turnOff. WindowManager
		// does not accept the same view being added again while it is still attached.
		overlayView = new FlashOverlayView(this, AppContext.getAppContext());
	}

	@Override
	public void turnOn() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		params.width = InstanceCache.getInstance(ScreenMetrics.class).getWidthPixels();
		params.height = InstanceCache.getInstance(ScreenMetrics.class).getHeightPixels();
		// A brightness of 1.0 sets this window to full brightness while it is shown, regardless of
		// the system brightness setting.
		params.screenBrightness = 1.0f;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        WindowManager windowManager = AppContext.getWindowManager();
		windowManager.addView(overlayView, params);

		on = true;
		DeviceControl.closeSystemDialogs();
		WeakArgEventSource.fire(stateNotifier, -1, true);
	}

	@Override
	public void turnOff() {
		AppContext.getWindowManager().removeView(overlayView);
		on = false;
		DeviceControl.closeSystemDialogs();
		WeakArgEventSource.fire(stateNotifier, -1, false);
	}

	@Override
	public boolean isOn() {
		return on;
	}
}
