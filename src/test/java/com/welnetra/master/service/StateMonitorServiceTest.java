package com.welnetra.master.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StateMonitorServiceTest {
    private Application app;
    private final ArrayList<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        IntentFilter filter = new IntentFilter();
        filter.addAction(StateMonitorService.ACTION_HOME);
        filter.addAction(StateMonitorService.ACTION_INNER);
        filter.addAction(StateMonitorService.ACTION_OTHER);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /** The watcher reads the oom_adj of the foreground process, so it gets this JVM's pid. */
    private void setForeground(String pkg) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                pkg, (int) ProcessHandle.current().pid(), new String[]{pkg});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    private Intent awaitBroadcast(int count) throws InterruptedException {
        for (int i = 0; i < 100 && received.size() < count; ++i) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, received.size());
        return received.get(count - 1);
    }

    @Test
    public void theMonitorBroadcastsHomeThenOther() throws Exception {
        ServiceController<GlobalActivityStateService> service =
                Robolectric.buildService(GlobalActivityStateService.class).create();
        try {
            // nothing known in front yet: other
            assertEquals(StateMonitorService.ACTION_OTHER, awaitBroadcast(1).getAction());

            setForeground("com.example.launcher");
            assertEquals(StateMonitorService.ACTION_HOME, awaitBroadcast(2).getAction());

            setForeground(app.getPackageName());
            assertEquals(StateMonitorService.ACTION_INNER, awaitBroadcast(3).getAction());

            setForeground("com.example.browser");
            Intent other = awaitBroadcast(4);
            assertEquals(StateMonitorService.ACTION_OTHER, other.getAction());
            assertEquals("com.example.browser", other.getStringExtra("package"));

            // an unchanged state is not broadcast again
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(4, received.size());
        } finally {
            service.destroy();
        }
    }
}
