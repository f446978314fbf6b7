/*
 * Drives the torch through the camera2 API using camera id "0". turnOn only requests that the
 * camera open. CameraStateListener then fills the package-visible fields (device, request builder,
 * surface texture and surface) and starts a capture session through CaptureSessionListener.
 * turnOff sends a flash-off request on that session, then closes the session and the device. The
 * on flag and the stateNotifier events report the state to listeners.
 */
package com.welnetra.master.torch;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.util.Size;
import android.view.Surface;

import com.welnetra.base.AppContext;
import com.welnetra.base.Logger;
import com.welnetra.base.d.model.WeakArgEventSource;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2FlashController extends FlashController {
	private CameraManager cameraManager;
	/**
	 * These fields are package-visible so CameraStateListener can set them once the device opens.
	 * They stay null until then, and closeCamera clears the session and device again.
	 */
	CameraDevice cameraDevice;
	CameraCaptureSession captureSession;
	Surface previewSurface;
	SurfaceTexture surfaceTexture;
	CaptureRequest.Builder requestBuilder;
	private boolean on = false;

	public Camera2FlashController()
	{
		initCameraManager();
	}

	@Override
	public void turnOn() {
        try {
            openCamera();
            // openCamera returns before the device is open, because camera2 opens asynchronously.
            // So on is set and listeners are notified once the open has been requested. A
            // CameraAccessException is swallowed, which leaves on false and fires no event.
            if (!Boolean.TRUE.equals(cameraManager.getCameraCharacteristics("0").get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                return;
            }
            on = true;
            WeakArgEventSource.fire(stateNotifier, -1, true);
        } catch (CameraAccessException e) {
        }
    }

	@Override
	public void turnOff() {
		try {
			// The flash-off request is skipped while no session or request builder exists. The
			// flag is still cleared, listeners notified and whatever exists closed.
			if (requestBuilder != null && captureSession != null) {
				requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
				captureSession.setRepeatingRequest(requestBuilder.build(), null, null);
			}
		} catch (CameraAccessException e) {
			Logger.errorMessage("CL", "Could not switch flash off: " + e.getMessage());
		}
		on = false;
		WeakArgEventSource.fire(stateNotifier, -1, false);
		closeCamera();
	}

	@Override
	public boolean isOn() {
		return on;
	}

	private void initCameraManager(){
		cameraManager =  (CameraManager) AppContext.getAppContext().getSystemService(Context.CAMERA_SERVICE);
	}

    private void openCamera() throws CameraAccessException {
        // Opens camera "0" with a CameraStateListener only when it reports a flash unit. With a
        // null handler, the callbacks run on the calling thread's looper.
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics("0");
        Boolean hasFlash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
		if(hasFlash) {
			cameraManager.openCamera("0", new CameraStateListener(this), null);
		} else {
            Logger.errorMessage("CL", "Flash not available");
		}
    }


	// Picks the output size that is not larger than the current choice in both dimensions.
	final Size chooseOutputSize(String cameraId) throws CameraAccessException {
		CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
		StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
		// A missing or empty list throws IllegalStateException. That exception is unchecked, so
		// the CameraAccessException handlers in CameraStateListener do not catch it.
		if (sizes == null || sizes.length == 0) {
			throw new IllegalStateException("Camera " + cameraId + "doesn't support any outputSize.");
		}
		Size chosen = sizes[0];
		// A size replaces the current choice only if it is no larger in both width and height, so
		// the result depends on order. For example, [1920x1080, 640x480, 800x400] yields 640x480,
		// while [800x400, 640x480] yields 800x400.
		for (Size s : sizes) {
			if (chosen.getWidth() < s.getWidth() || chosen.getHeight() < s.getHeight()) {
				continue;
			}
			chosen = s;
		}
		return chosen;
	}

	private void closeCamera() {
		// Closes whichever of the session and the device exist and clears their fields.
		if (captureSession != null) {
			captureSession.close();
			captureSession = null;
		}
		if (cameraDevice != null) {
			cameraDevice.close();
			cameraDevice = null;
		}
	}
}
