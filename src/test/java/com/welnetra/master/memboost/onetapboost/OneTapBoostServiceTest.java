package com.welnetra.master.memboost.onetapboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welnetra.base.util.SizeFormatter;
import com.welnetra.master.daemon.DaemonProcess;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.memboost.RunningApps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RunningApps.ShadowMemory.class)
public class OneTapBoostServiceTest {
    private DaemonProcess daemon;

    @Before
    public void setUp() throws Exception {
        RunningApps.reset();
        RunningApps.run("com.example.big", 3000, false);
        RunningApps.run("com.example.small", 1000, false);
        daemon = DaemonProcess.start();
    }

    @After
    public void tearDown() {
        daemon.stop();
    }

    @Test
    public void oneTapBoostShowsTheCountAndSizeThenCloses() {
        // OneTapBoostActivity's request, once the daemon is bound (OneTapBoostController)
        daemon.send(OneTapBoostService.class, 1);

        // the rocket flies while the boost runs; the result shows once both are done
        RunningApps.await("the result", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return AppHost.window(OneTapBoostResultView.class) != null;
        });
        View result = AppHost.window(OneTapBoostResultView.class);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clear_result_tip_1, 2),
                ((TextView) result.findViewById(R.id.clear_result_tip_1)).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clear_result_tip_2, SizeFormatter.formatSize(4000 * 1024L)),
                ((TextView) result.findViewById(R.id.clear_result_tip_2)).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(AppHost.window(OneTapBoostResultView.class));
    }
}
