/*
 * Receives camera2 device callbacks for one Camera2FlashController and, once the device opens,
 * prepares what the torch needs on the owner's fields. It builds a preview request with
 * auto-exposure on and flash mode TORCH. It aims that request at a Surface backed by a new
 * SurfaceTexture sized by chooseOutputSize, then asks the device for a capture session whose setup
 * continues in CaptureSessionListener.
 */
package com.welnetra.master.torch;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

class CameraStateListener extends CameraDevice.StateCallback {
	final Camera2FlashController owner;

	CameraStateListener(Camera2FlashController controller) {
		this.owner = controller;
	}

	@Override
	public void onOpened(CameraDevice camera) {
		// The device is stored first so that the owner's closeCamera can release it even if a
		// later step fails and turnOff runs.
		owner.cameraDevice = camera;
		try {
			owner.requestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			owner.requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
			owner.requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);

			List<Surface> surfaces = new ArrayList<>();
			owner.surfaceTexture = new SurfaceTexture(1);

			Size previewSize = owner.chooseOutputSize(owner.cameraDevice.getId());
			// The buffer size is set before the Surface is created and handed to the session, so
			// the stream uses a size the camera lists as supported.
			owner.surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

			owner.previewSurface = new Surface(owner.surfaceTexture);
			surfaces.add(owner.previewSurface);

			// The same surface is both the request's target and the session's only output, because
			// a request may only target surfaces that belong to its session.
			owner.requestBuilder.addTarget(owner.previewSurface);
			camera.createCaptureSession(surfaces, new CaptureSessionListener(owner), null);
		} catch (CameraAccessException ex) {
			// On failure no session is created: the torch is turned off, which closes the device.
			ex.printStackTrace();
			owner.turnOff();
		}
	}

	@Override
	public void onDisconnected(CameraDevice camera) {
	}

	@Override
	public void onError(CameraDevice camera, int error) {

	}
}
