package com.welnetra.master.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;

import com.welnetra.master.memboost.onetapboost.OneTapBoostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
public class MyCleanWidgetTest {
    @Test
    public void theWidgetButtonOpensOneTapBoost() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(MyCleanWidget.class, R.layout.widget_onekeyclear);

        widgets.getViewFor(id).findViewById(R.id.onekeyClear_imageview).performClick();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.welnetra.master.widget.OneKeyClear", broadcast.getAction());
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OneTapBoostActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
