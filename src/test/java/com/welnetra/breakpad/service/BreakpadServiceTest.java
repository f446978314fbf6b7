package com.welnetra.breakpad.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welnetra.base.app.App;
import com.welnetra.breakpad.InfoHelper;
import com.welnetra.breakpad.client.CrashReporter;
import com.welnetra.master.main.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The breakpad process (":breakpad" in the manifest): this JVM's process table names it so, and
 * Android's part creates and starts BreakpadService with the intent a crash starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class BreakpadServiceTest {
    private Application app;
    private File crashDir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        crashDir = new File(app.getApplicationInfo().dataDir, "crash");
        AppHost.nameThisProcess(":breakpad");
    }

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

    /** The breakpad process: Android creates and starts the service with the crash's intent. */
    private void reportCrash(String message) {
        CrashReporter.uncaughtException(Thread.currentThread(), new IllegalStateException(message));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BreakpadService.class.getName(), intent.getComponent().getClassName());
        ServiceController<BreakpadService> service = Robolectric.buildService(BreakpadService.class, intent).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // it stops itself, and Android destroys it (and with it its process)
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    private String log(String message) throws Exception {
        for (File log : crashDir.listFiles()) {
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1);
            if (text.contains("java.lang.IllegalStateException: " + message)) {
                assertTrue(log.getName(), log.getName().startsWith("LOG_") && log.getName().endsWith("_java.log"));
                return text;
            }
        }
        return null;
    }

    @Test
    public void eachCrashIsWrittenToALogOfItsOwnInTheBreakpadProcess() throws Exception {
        reportCrash("first crash");
        // the file name holds the time to the second
        String second = InfoHelper.getCurrentTime();
        while (second.equals(InfoHelper.getCurrentTime())) {
            Thread.sleep(20);
        }
        reportCrash("second crash");

        assertEquals(2, crashDir.list().length);
        String log = log("first crash");
        assertTrue(log.startsWith("*** *** ***"));
        assertTrue(log.contains("pid: " + android.os.Process.myPid() + "/tid: " + (int) Thread.currentThread().getId()));
        assertTrue(log.contains("BreakpadServiceTest.reportCrash"));
        assertNotNull(log("second crash"));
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
