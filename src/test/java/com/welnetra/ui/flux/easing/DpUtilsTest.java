package com.welnetra.ui.flux.easing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The curves animations are eased with, and the carry-over of a running animation's progress when
 * its curve is swapped.
 */
@RunWith(RobolectricTestRunner.class)
public class DpUtilsTest {

    @Test
    public void namedCurvesRunFromZeroToOneWithTheirShape() {
        Curve[] curves = {DpUtils.DEFAULT, DpUtils.accelerate(), DpUtils.decelerate(2f),
                DpUtils.accelerateDecelerate(1.5f), DpUtils.easeIn(6f), DpUtils.easeOut(6f),
                DpUtils.easeInOut(), DpUtils.create(1, 5.5f)};
        for (Curve curve : curves) {
            assertEquals(0f, curve.interpolate(0f), 1e-4f);
            assertEquals(1f, curve.interpolate(1f), 1e-4f);
        }
        // accelerate(f) is t to the power 2f, and decelerate(f) its mirror.
        assertEquals(0.0625f, DpUtils.accelerate(2f).interpolate(0.5f), 1e-4f);
        assertEquals(0.9375f, DpUtils.decelerate(2f).interpolate(0.5f), 1e-4f);
        assertEquals(0.5f, DpUtils.DEFAULT.interpolate(0.5f), 1e-6f);
    }

    @Test
    public void progressCarriedToANewCurveKeepsTheEasedValue() {
        Curve before = DpUtils.accelerate(2f);
        Curve after = DpUtils.decelerate(1f);

        float carried = DpUtils.interpolate(0.5f, before, after);

        assertEquals(before.interpolate(0.5f), after.interpolate(carried), 1e-4f);
        assertEquals(0.5f, DpUtils.interpolate(0.5f, before, before), 1e-4f);
    }
}
