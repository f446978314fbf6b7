package com.welnetra.master.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.backend.ReplacementServer;
import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.master.campaign.data.CampaignJobData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The campaign check's rules; the check from its start (opening the app) runs in ServiceStarterTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignJobTest {
    private static final String CAMPAIGN = "{\"campaign_id\": \"%s\", \"campaign_type\": \"1\", "
        + "\"title\": \"Week\", \"content\": \"Cleaning week\", \"link\": \"http://127.0.0.1/c\", "
        + "\"start_date\": \"%s\", \"end_date\": \"%s\", \"campaign_display\": \"1\"}";

    @Rule
    public final ReplacementServer server = ReplacementServer.lookedUp();

    private int check() throws Exception {
        List<Integer> events = new ArrayList<>();
        CampaignJob job = new CampaignJob();
        job.getSender().addListener((sender, event, args) -> events.add(event));
        job.start();
        ReplacementServer.await(() -> !events.isEmpty());
        return events.get(0);
    }

    @Test
    public void anExpiredCampaignIsNotStoredAndChecksWaitTwoHours() throws Exception {
        CampaignData data = InstanceCache.getInstance(CampaignData.class);
        server.writeData("campaigns.json", "[" + String.format(CAMPAIGN, "7", "201001010000", "201101010000") + "]");
        assertEquals(0, check());
        assertEquals("", data.getCampaignId());
        assertTrue(InstanceCache.getInstance(CampaignJobData.class).getCheckTime() > 0);

        // checked less than 2 hours ago: no request
        server.writeData("campaigns.json", "[" + String.format(CAMPAIGN, "8", "201001010000", "209901010000") + "]");
        assertEquals(0, check());
        assertFalse(data.hasCampaignId());

        InstanceCache.getInstance(CampaignJobData.class).setCheckTime(0);
        assertEquals(0, check());
        assertEquals("8", data.getCampaignId());
        assertTrue(data.isValid());
        assertTrue(data.isShowNotification());
    }
}
