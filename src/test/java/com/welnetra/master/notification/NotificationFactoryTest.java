package com.welnetra.master.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welnetra.base.MainThread;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.memboost.onetapboost.OneTapBoostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationFactoryTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MainThread.init();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private View inflate(Notification notification) {
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the service intent that a click sends, as the system would. */
    private void deliver(Intent clickIntent) {
        assertEquals(NotificationIntentMainService.class.getName(), clickIntent.getComponent().getClassName());
        Robolectric.buildService(NotificationIntentMainService.class, clickIntent).create().startCommand(0, 1);
        // each handler also starts the daemon
        assertEquals("com.welnetra.master.daemon.DaemonService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void clickBody(int id) {
        deliver(shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent());
    }

    private void clickButton(int id) {
        inflate(shadowOf(manager).getNotification(id)).findViewById(R.id.notification_btn).performClick();
        deliver(shadowOf(app).getNextStartedService());
    }

    private void assertOpenedScene(int scene) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(scene, started.getIntExtra("entry_id", -1));
    }

    @Test
    public void lowMemoryAlertShowsTheUsageAndOpensBoost() {
        NotificationFactory.showLowMemoryNotification(app, 0.87f);

        View view = inflate(shadowOf(manager).getNotification(101));
        assertEquals("Memory usage is at 87%", text(view, R.id.notification_title));
        clickBody(101);
        assertOpenedScene(3);
        assertNull(shadowOf(manager).getNotification(101));

        NotificationFactory.showLowMemoryNotification(app, 0.87f);
        clickButton(101);
        assertEquals(OneTapBoostActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lowStorageAlertShowsTheFreeShareAndOpensAdvancedClean() {
        NotificationFactory.showLowStorageNotification(app, 0.93f);

        assertEquals("Only 7% of storage left", text(inflate(shadowOf(manager).getNotification(102)), R.id.notification_title));
        clickBody(102);
        assertOpenedScene(7);
    }

    @Test
    public void junkAlertShowsTheSizeAndOpensStandardClean() {
        NotificationFactory.showJunkNotification(app, 300 * 1024 * 1024);

        assertTrue(text(inflate(shadowOf(manager).getNotification(103)), R.id.notification_title).endsWith(" of junk found"));
        clickButton(103);
        assertOpenedScene(5);
    }

    @Test
    public void lockScreenAlertButtonTurnsOnLockClean() {
        NotificationFactory.showLockScreenNotification(app, 14);

        assertEquals("Battery low: only 14% left", text(inflate(shadowOf(manager).getNotification(101)), R.id.notification_title));
        assertFalse(Prefs.getBooleanIn("QuickSettings", "setting_clean_after_lock", false));
        clickButton(101);
        assertTrue(Prefs.getBooleanIn("QuickSettings", "setting_clean_after_lock", false));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aClickAfterTheProcessRestartedFindsItsHandlerByName() {
        NotificationFactory.showLowStorageNotification(app, 0.93f);
        Intent click = shadowOf(shadowOf(manager).getNotification(102).contentIntent).getSavedIntent();
        // a new process holds no registered notification
        InstanceCache.getInstance(NotificationRegistry.class).unregister(new AppNotification(app, 102));

        deliver(click);
        assertOpenedScene(7);
        // intents that no notification built are left alone
        assertFalse(InstanceCache.getInstance(NotificationRegistry.class).handleIntent(app, new Intent()));
    }
}
