package com.welnetra.master.ui.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.welnetra.base.AppContext;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
public class RateDialogHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.setAppContext(app);
    }

    @Test
    public void theRateDialogAsksAndItsRateButtonOpensTheStore() {
        RateDialogHelper.showRateDialog(app, PooledIntMap.obtain().put(2, 3));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.rate_tip_support),
                ((TextView) dialog.findViewById(R.id.rate_dialog_content)).getText().toString());
        dialog.findViewById(R.id.rate_dialog_rate).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(Prefs.getBooleanIn("default", "GP_rated", false));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void outsideTheStoreChannelTheDialogNeverAsksByItself() {
        for (int i = 0; i < 20; ++i) {
            RateDialogHelper.recordStartCount();
        }
        assertFalse(RateDialogHelper.shouldShowRateDialog(app, PooledIntMap.obtain().put(2, 3)));
        assertFalse(RateDialogHelper.canShowRate(app));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
