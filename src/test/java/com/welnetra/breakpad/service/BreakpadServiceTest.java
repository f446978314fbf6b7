package com.welnetra.breakpad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnetra.base.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BreakpadServiceTest {

    @Test
    public void serviceStopsItselfAfterAStartAndItsProcessEndsWithIt() {
        ServiceController<BreakpadService> controller = Robolectric.buildService(BreakpadService.class).create();
        assertEquals(1, App.stateRegistry.getState());

        controller.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertFalse(ShadowProcess.wasKilled(App.getPid()));

        controller.destroy();
        assertEquals(6, App.stateRegistry.getState());
        assertTrue(ShadowProcess.wasKilled(App.getPid()));
    }
}
