package com.welnetra.master.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.base.app.App;
import com.welnetra.base.util.Prefs;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.mainpage.LogoLayout;
import com.welnetra.master.upgrade.cache.UpgradePrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.dlclean.boost.R;

@RunWith(RobolectricTestRunner.class)
public class UpgradeCheckerTest {
    @Rule
    public final ReplacementServer server = ReplacementServer.lookedUp();

    private void release(int versionCode) throws Exception {
        server.writeData("releases.json", "{\"" + RuntimeEnvironment.getApplication().getPackageName()
            + "\": {\"version_code\": " + versionCode + ", \"version\": \"9\", \"desc\": \"Faster scans\","
            + " \"url\": \"market://details?id=x\"}}");
    }

    @Test
    public void aboutPageUpgradeOffersANewerVersionAndNotTheSameOne() throws Exception {
        // the app opened on the home page, the daemon's process out of reach
        AppHost.newProcess();
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        Activity activity = AppHost.openMainActivity();
        View decor = activity.getWindow().getDecorView();
        AppHost.find(decor, LogoLayout.class).performClick();
        AppHost.settle();

        release(App.getCurrentVersionCode() + 1);
        decor.findViewById(R.id.about_upgrade_textview).performClick();
        ReplacementServer.await(() -> UpgradeChecker.upgradeJob == null && ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Faster scans"));
        findText(dialog.getWindow().getDecorView(),
            activity.getString(R.string.upgrade_button_yes).toUpperCase()).performClick();
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=x", market.getDataString());

        release(App.getCurrentVersionCode());
        decor.findViewById(R.id.about_upgrade_textview).performClick();
        ReplacementServer.await(() -> UpgradeChecker.upgradeJob == null);
        assertEquals(activity.getString(R.string.upgrade_latest_version_hint), ShadowToast.getTextOfLatestToast());
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void silentChecksStopAfterFourDeclines() throws Exception {
        UpgradeChecker.enable();
        release(App.getCurrentVersionCode());
        UpgradePrefs prefs = InstanceCache.getInstance(UpgradePrefs.class);
        for (int i = 0; i < 3; i++) {
            prefs.incrementCheckCount();
        }
        UpgradeChecker.checkUpgradeSilently();
        assertNotNull(UpgradeChecker.upgradeJob);
        ReplacementServer.await(() -> UpgradeChecker.upgradeJob == null);

        prefs.incrementCheckCount();
        UpgradeChecker.checkUpgradeSilently();
        assertNull(UpgradeChecker.upgradeJob);
    }
}
