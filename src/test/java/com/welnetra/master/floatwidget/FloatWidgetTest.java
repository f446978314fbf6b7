package com.welnetra.master.floatwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.boostbox.BoostBoxActivity;
import com.welnetra.master.boostbox.apps.BoostDatabase;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.service.GlobalActivityStateService;
import com.welnetra.master.service.StateMonitorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWidgetTest {
    private Application app;
    private ShadowWindowManagerImpl windows;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
    }

    /**
     * Hands the monitor's broadcast to the receivers the widget registered; the looper stays still
     * because the shown circle animates without end.
     */
    private void broadcast(String action) {
        Intent intent = new Intent(action);
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(intent)) {
            receiver.onReceive(app, intent);
        }
    }

    private static void layOut(View view, int mode) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, mode), View.MeasureSpec.makeMeasureSpec(800, mode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View onlyWindow() {
        List<View> views = windows.getViews();
        assertEquals(1, views.size());
        return views.get(0);
    }

    @Test
    public void theCircleShowsRamOnTheHomeScreenAndOpensThePanel() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = ProcessInfo.getTotalMemory() * 3 / 10;
        AppHost.setMemory(memory);

        // The daemon is not stopped: its destroy would run the looper, where the circle animates
        // without end; the process ends with this JVM.
        ShadowChoreographer.setPaused(true);
        DaemonProcess daemon = DaemonProcess.start();
        BoostDatabase.getInstance().addShortcut(2, "Games");
        // the setting's toggle (FloatWidgetController.setFloatVisible)
        daemon.send(FloatWidgetService.class, FloatWidgetService.MSG_SHOW_FLOAT);
        assertEquals(GlobalActivityStateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(windows.getViews().isEmpty());

        broadcast(StateMonitorService.ACTION_HOME);
        // a layout pass starts the circle's animation
        layOut(onlyWindow(), View.MeasureSpec.AT_MOST);
        FloatWidgetCircle circle = AppHost.find(onlyWindow(), FloatWidgetCircle.class);
        assertEquals("70", circle.percentText.getText().toString());

        circle.performClick();
        View panel = onlyWindow();
        assertTrue(panel instanceof FloatWidgetPanel);
        layOut(panel, View.MeasureSpec.EXACTLY);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, panel.getLayoutParams().width);

        // the panel's boost plays out, then its box row takes taps; the first box opens its folder
        RunningApps.await("the panel's box row", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AppHost.find(panel, BoostBoxContainer.class) != null;
        });
        ((ViewGroup) AppHost.find(panel, BoostBoxContainer.class)).getChildAt(0).performClick();
        Intent box = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostBoxActivity.class.getName(), box.getComponent().getClassName());
        assertEquals(2, box.getIntExtra("CUSTOM_EXTRA_CATEGORY", -1));

        // another app in front takes the widget away
        broadcast(StateMonitorService.ACTION_OTHER);
        assertTrue(windows.getViews().isEmpty());
    }
}
