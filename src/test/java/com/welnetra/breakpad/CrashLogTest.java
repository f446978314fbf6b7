package com.welnetra.breakpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welnetra.breakpad.client.CrashReporter;
import com.welnetra.breakpad.service.BreakpadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    private Application app;
    private File crashDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        crashDir = new File(app.getApplicationInfo().dataDir, "crash");
    }

    private Intent reportCrash(String message) {
        CrashReporter.uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BreakpadService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(BreakpadService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        reportCrash("boom in the test");

        File[] logs = crashDir.listFiles();
        assertEquals(1, logs.length);
        String name = logs[0].getName();
        assertTrue(name, name.startsWith("LOG_") && name.endsWith("_java.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(log.startsWith("*** *** ***"));
        assertTrue(log.contains("pid: " + android.os.Process.myPid() + "/tid: " + (int) Thread.currentThread().getId()));
        assertTrue(log.contains("java.lang.IllegalStateException: boom in the test"));
        assertTrue(log.contains("CrashLogTest.reportCrash"));
    }

    @Test
    public void theCrashDirectoryKeepsTheTenNewestFiles() throws Exception {
        assertTrue(crashDir.mkdirs());
        for (int i = 0; i < 10; ++i) {
            File old = new File(crashDir, "old" + i);
            Files.write(old.toPath(), new byte[]{1});
            assertTrue(old.setLastModified(1000000L * (i + 1)));
        }

        reportCrash("eleventh");

        assertEquals(10, crashDir.list().length);
        assertFalse(new File(crashDir, "old0").exists());
        assertTrue(new File(crashDir, "old1").exists());
    }
}
