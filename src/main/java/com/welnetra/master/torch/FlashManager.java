/*
 * Picks one torch implementation at construction and toggles it on request. Without a camera flash
 * feature it uses the white full-screen overlay; otherwise Lollipop and later use camera2, and
 * older releases use the legacy Camera API.
 */
package com.welnetra.master.torch;

import android.os.Build;

import com.welnetra.base.d.model.Listener;
import com.welnetra.base.util.SdkVersion;

public class FlashManager {
	private Listener<Void, Boolean> callback;
	private FlashController controller;

	public FlashManager() {
		if (!LegacyFlashController.isFlashSupported()) {
			controller = new OverlayFlashController();
		} else if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
			controller = new Camera2FlashController();
		} else {
			controller = new LegacyFlashController();
		}
	}

	public void toggle() {
		// Clearing and then re-adding makes the current callback the notifier's only listener
		// before the state changes, so the event that turnOn or turnOff fires reaches it exactly
		// once.
		controller.getStateNotifier().clear();
		controller.getStateNotifier().addListener(callback);

		if (controller.isOn()) {
			controller.turnOff();
		} else {
			controller.turnOn();
		}
	}

	public void setCallback(Listener<Void, Boolean> callback) {
		this.callback = callback;
	}

	public void stopIfOn() {
		if (controller.isOn()) {
			controller.getStateNotifier().clear();
			controller.getStateNotifier().addListener(callback);
			controller.turnOff();
		}
	}
}
