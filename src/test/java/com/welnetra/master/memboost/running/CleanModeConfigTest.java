package com.welnetra.master.memboost.running;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welnetra.base.util.SizeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
public class CleanModeConfigTest {

    @Test
    public void memoryModeShowsUncheckedBoxesAndResolvesItsTexts() {
        Context context = RuntimeEnvironment.getApplication();
        CleanModeConfig memory = CleanModeConfig.forMode(1);
        assertTrue(memory.showCheckBox);
        assertFalse(memory.defaultChecked);
        assertEquals(context.getString(R.string.memory_boots), context.getString(memory.titleRes));

        CleanModeConfig other = CleanModeConfig.forMode(9);
        assertFalse(other.showCheckBox);
        assertNull(other.cleanEventName);
    }

    @Test
    public void sizesStepUpOnlyAbove1024() {
        assertEquals("1024B", SizeFormatter.formatSize(1024));
        assertEquals("1.5K", SizeFormatter.formatSize(1536));
        assertEquals("0.5K", SizeFormatter.formatSizeShort(512));
    }
}
