package com.welnetra.master.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.mainpage.MainPage;
import com.welnetra.master.ui.view.OperateButton;
import com.welnetra.master.upgrade.cache.UpgradePrefs;
import com.welnetra.master.userinfo.AppChangeHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.dlclean.boost.R;

/**
 * The main process's start: opening the app runs ServiceStarter, which has the daemon's backend
 * register (DaemonLoopback stands in for the daemon process, another JVM here), then checks the
 * campaign, sends the app list and checks for a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStarterTest {
    @Rule
    public final ReplacementServer server = new ReplacementServer();

    @Test
    public void openingTheAppStoresTheCampaignSendsTheAppListAndOffersANewerVersion() throws Exception {
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        new DaemonLoopback(DaemonService.class);
        MainActivity activity = AppHost.openMainActivity();
        ReplacementServer.await(() -> server.state().getAsJsonObject("applists").size() > 0
            && ShadowDialog.getLatestDialog() != null);

        String token = InstanceCache.getInstance(AppChangeHandler.class).getUserToken();
        assertTrue(server.state().getAsJsonObject("applists").getAsJsonArray(token).toString()
            .contains("\"pkg_name\":\"mobi.dlclean.boost\""));
        assertEquals("1", InstanceCache.getInstance(CampaignData.class).getCampaignId());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertNotNull(find(offer.getWindow().getDecorView(), "Faster boost and a lighter junk scan."));

        // declining the offer counts toward the silent checks' limit
        find(offer.getWindow().getDecorView(), activity.getString(R.string.upgrade_button_no).toUpperCase()).performClick();
        assertEquals(1, InstanceCache.getInstance(UpgradePrefs.class).getCheckCount());

        // the next opening's home page shows the campaign's button
        MainPage page = AppHost.find(AppHost.openMainActivity().getWindow().getDecorView(), MainPage.class);
        assertNotNull(AppHost.find(page, OperateButton.class));
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
