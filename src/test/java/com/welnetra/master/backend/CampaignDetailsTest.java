package com.welnetra.master.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.Prefs;
import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.master.daemon.DaemonLoopback;
import com.welnetra.master.daemon.DaemonService;
import com.welnetra.master.main.AppHost;
import com.welnetra.master.main.MainActivity;
import com.welnetra.master.main.MainRootView;
import com.welnetra.master.mainpage.ShareView;
import com.welnetra.master.ui.view.OperateButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A campaign served with its notification flag off: the home page's campaign button opens its
 * details dialog, and the dialog's button shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignDetailsTest {
    @Rule
    public final ReplacementServer server = new ReplacementServer();

    @Test
    public void aCampaignWithoutItsNotificationFlagOpensItsDetailsAndSharesFromThere() throws Exception {
        // the served campaign, with its notification flag off
        String campaigns = new String(Files.readAllBytes(Paths.get("stubs/backend/campaigns.json")), StandardCharsets.UTF_8);
        server.writeData("campaigns.json", campaigns.replace("\"campaign_display\": \"1\"", "\"campaign_display\": \"0\""));
        Prefs.putBooleanIn("QuickSettings", "setting_anonymous_statistics", true);
        new DaemonLoopback(DaemonService.class);
        AppHost.openMainActivity();
        ReplacementServer.await(() -> "1".equals(InstanceCache.getInstance(CampaignData.class).getCampaignId()));

        MainActivity activity = AppHost.openMainActivity();
        AppHost.find(activity.getWindow().getDecorView(), OperateButton.class).performClick();
        AppHost.settle();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        ShareView view = AppHost.find(details.getWindow().getDecorView(), ShareView.class);
        assertTrue(view.getHeight() > 0);
        assertNotNull(ServiceStarterTest.find(view, "Clean week"));
        assertNotNull(ServiceStarterTest.find(view, "A week of faster cleaning"));

        // the action strip (the fifth child); open_with names no installed app, so the link
        // opens in the share page (121)
        ((ViewGroup) view.getChildAt(4)).performClick();
        AppHost.settle();
        assertFalse(details.isShowing());
        assertEquals(121, AppHost.find(activity.getWindow().getDecorView(), MainRootView.class).getCurrentPosition());
    }
}
