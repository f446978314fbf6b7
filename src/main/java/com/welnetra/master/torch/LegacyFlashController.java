/*
 * Lights the torch through the pre-camera2 Camera API by opening the default camera, setting its
 * flash mode to torch and starting a preview. It reports the change through the inherited
 * notifier. The Camera object stays open while the torch is on, and turnOff stops the preview and
 * releases it.
 */
package com.welnetra.master.torch;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.welnetra.base.AppContext;
import com.welnetra.base.d.model.WeakArgEventSource;

public class LegacyFlashController extends FlashController {
	private Camera camera;
	private Camera.Parameters cameraParams;
	private boolean on = false;

	public static boolean isFlashSupported() {
		return AppContext.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	@Override
	public void turnOn() {
		try {
			camera = null;
			camera = Camera.open();
			cameraParams = camera.getParameters();
			cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(cameraParams);
			camera.startPreview();

			on = true;
			WeakArgEventSource.fire(stateNotifier, -1, true);
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void turnOff() {
		camera.stopPreview();
		camera.release();

		on = false;
		WeakArgEventSource.fire(stateNotifier, -1, false);
	}

	@Override
	public boolean isOn() {
		return on;
	}
}
