package com.welnetra.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The progress ring of the scan screens: loading turns the arc, animateTo grows it from the top.
 */
@RunWith(RobolectricTestRunner.class)
public class SectorProgressViewTest {

    @Test
    public void loadingTurnsTheArcAndAnimateToFillsTheRingFromTheTop() {
        SectorProgressView view = new SectorProgressView(RuntimeEnvironment.getApplication());
        view.setProgress(0.25f);
        assertEquals(-90f, view.shape.getStartAngle(), 0.001f);
        assertEquals(90f, view.shape.getSweepAngle(), 0.001f);

        view.startLoading();
        // The turn never ends by itself, so frames are run one by one rather than idled through.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertNotEquals(-90f, view.shape.getStartAngle(), 0.001f);

        view.animateTo(1f).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(-90f, view.arcShape.getStartAngle(), 0.001f);
        assertEquals(360f, view.arcShape.getSweepAngle(), 0.001f);

        view.reset();
        assertEquals(0f, view.shape.getSweepAngle(), 0.001f);
    }
}
