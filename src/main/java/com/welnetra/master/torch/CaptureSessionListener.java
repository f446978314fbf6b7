package com.welnetra.master.torch;

import android.annotation.TargetApi;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.os.Build;

/**
 * Last step of the camera2 open: stores the configured session on the controller and starts the
 * repeating torch request built by CameraStateListener.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CaptureSessionListener extends CameraCaptureSession.StateCallback {
	final Camera2FlashController owner;

	CaptureSessionListener(Camera2FlashController controller) {
		this.owner = controller;
	}

	@Override
	public void onConfigured(CameraCaptureSession session) {
		owner.captureSession = session;
		try {
			session.setRepeatingRequest(owner.requestBuilder.build(), null, null);
		} catch (CameraAccessException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onConfigureFailed(CameraCaptureSession session) {
	}
}
