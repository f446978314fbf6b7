package com.welnetra.master.fileclean.model.residual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.base.util.FileUtils;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.fileclean.JunkFixture;
import com.welnetra.master.memboost.RunningApps;
import com.welnetra.master.fileclean.residual.ResidualFileCleanActivity;
import com.welnetra.master.utils.component.AppChangeReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
public class ResidualCleanerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        JunkFixture.prepare();
        new DaemonLoopback(DaemonService.class);
    }

    @Test
    public void anUninstallOffersTheLeftoversAndConfirmDeletesThem() throws Exception {
        File shared = JunkFixture.write("WhatsApp/.Shared/photo.bin", 3000).getParentFile();
        File trash = JunkFixture.write("WhatsApp/.trash/old.bin", 1000).getParentFile();
        long size = FileUtils.sizeOf(shared.getPath()) + FileUtils.sizeOf(trash.getPath());

        new AppChangeReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.whatsapp")));
        RunningApps.await("the leftovers screen", () -> shadowOf(app).peekNextStartedActivity() != null);

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ResidualFileCleanActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("com.whatsapp", shown.getStringExtra("appname"));
        assertTrue(shown.getBooleanExtra("uninstall", false));
        assertEquals(size, shown.getLongExtra("junksize", 0));
        assertEquals(new HashSet<>(Arrays.asList(shared.getPath(), trash.getPath())),
                new HashSet<>(shown.getStringArrayListExtra("files")));

        ResidualFileCleanActivity activity =
                Robolectric.buildActivity(ResidualFileCleanActivity.class, shown).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String confirm = activity.getString(R.string.quick_clear_button).toUpperCase(Locale.getDefault());
        find(dialog.getWindow().getDecorView(), confirm).performClick();
        RunningApps.await("the dialog to close", activity::isFinishing);

        assertFalse(shared.exists());
        assertFalse(trash.exists());
    }

    @Test
    public void aSecondUninstallOffersOnlyItsOwnLeftovers() throws Exception {
        JunkFixture.write("WhatsApp/.Shared/photo.bin", 3000);
        File fbTemp = JunkFixture.write("com.facebook.katana/fb_temp/upload.bin", 2000).getParentFile();
        Intent shown = null;
        for (String pkg : new String[]{"com.whatsapp", "com.facebook.katana"}) {
            new AppChangeReceiver().onReceive(app,
                    new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
            RunningApps.await("the leftovers screen", () -> shadowOf(app).peekNextStartedActivity() != null);
            shown = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("com.facebook.katana", shown.getStringExtra("appname"));
        assertEquals(Arrays.asList(fbTemp.getPath()), shown.getStringArrayListExtra("files"));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
