package com.welnetra.master.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.util.Size;
import android.view.View;
import android.view.WindowManager;

import com.welnetra.base.d.model.Listener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashManagerTest {
    private final ArrayList<Boolean> states = new ArrayList<>();
    // held here: the controller's notifier keeps its listeners weakly
    private final Listener<Void, Boolean> callback = new Listener<Void, Boolean>() {
        @Override
        public void onEvent(Void sender, int event, Boolean on) {
            states.add(on);
        }
    };
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric's camera device refuses the null handler that the platform reads as the calling
     * thread's looper.
     */
    @Implements(CameraDeviceImpl.class)
    public static class ShadowLooperCameraDevice extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
                Handler handler) throws CameraAccessException {
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    @Test
    @Config(shadows = ShadowLooperCameraDevice.class)
    public void toggleTurnsTheCameraTorchOnAndOff() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1280, 720)).addOutputSize(new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);

        FlashManager manager = new FlashManager();
        manager.setCallback(callback);
        manager.toggle();
        shadowOf(Looper.getMainLooper()).idle();

        Camera2FlashController controller = (Camera2FlashController) controllerOf(manager);
        assertTrue(controller.isOn());
        assertNotNull(controller.captureSession);
        assertEquals(640, controller.chooseOutputSize("0").getWidth());

        manager.toggle();
        assertFalse(controller.isOn());
        assertNull(controller.captureSession);
        assertEquals(List.of(true, false), states);
    }

    @Test
    public void withoutAFlashTheTorchIsAFullBrightnessWindow() {
        FlashManager manager = new FlashManager();
        manager.setCallback(callback);
        manager.toggle();

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        assertEquals(1, views.size());
        assertEquals(1.0f, ((WindowManager.LayoutParams) views.get(0).getLayoutParams()).screenBrightness, 0f);

        // stopIfOn is what the toggle bar's camera button calls
        manager.stopIfOn();
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews().isEmpty());
        manager.stopIfOn();
        assertEquals(List.of(true, false), states);
    }

    private static FlashController controllerOf(FlashManager manager) {
        try {
            java.lang.reflect.Field field = FlashManager.class.getDeclaredField("controller");
            field.setAccessible(true);
            return (FlashController) field.get(manager);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
