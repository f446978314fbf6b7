package com.welnetra.breakpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welnetra.breakpad.service.BreakpadService;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main process's side of the crash log: a crash reaches BreakpadService's start, in the
 * process the manifest gives it (BreakpadServiceTest runs that side).
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private static final String TRACES = "com.welnetra.breakpad.app_statck_traces";

    @Test
    public void aCrashAfterTheStartIsHandedToTheBreakpadProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.newProcess();
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("worker crash");
        });
        worker.start();
        worker.join();

        List<Intent> started = new ArrayList<>();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (BreakpadService.class.getName().equals(intent.getComponent().getClassName())) {
                started.add(intent);
            }
        }
        // the start's own startBreakpadService, then the crash
        assertEquals(2, started.size());
        assertFalse(started.get(0).hasExtra(TRACES));
        Intent crash = started.get(1);
        assertTrue(crash.getStringArrayListExtra(TRACES).get(0).contains("java.lang.IllegalStateException: worker crash"));
        assertEquals((int) worker.getId(), crash.getIntExtra("com.welnetra.breakpad.crash_tid", 0));
        assertEquals("fg", crash.getStringExtra("com.welnetra.breakpad.app_state"));
        assertEquals(app.getPackageName() + ":breakpad",
                app.getPackageManager().getServiceInfo(crash.getComponent(), 0).processName);
    }
}
