/*
 * Refreshes the cached campaign at most once every two hours. execute() skips the check when the
 * stored check time is recent; otherwise retry() builds a CampaignCheckJob. That job uses the host
 * URL that DispatcherFetcher saved in SessionPrefs and a request made from the cached campaign id,
 * language and user token. The listener copies a returned campaign into CampaignData, stamps
 * CampaignJobData and fires 0. Transport failures go to RetryJob.handleError, which calls retry()
 * again later or ends in onFailed, which fires 1.
 */
package com.welnetra.master.campaign;

import android.text.TextUtils;

import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.collection.PooledIntMap;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.d.model.ObjectEventSource;
import com.welnetra.base.d.model.ObjectListener;
import com.welnetra.b.campaign.Campaign;
import com.welnetra.b.campaign.CampaignRequest;
import com.welnetra.master.base.locale.LocaleInfo;
import com.welnetra.master.campaign.data.CampaignData;
import com.welnetra.master.campaign.data.CampaignJobData;
import com.welnetra.master.job.RetryJob;
import com.welnetra.master.store.SessionPrefs;
import com.welnetra.master.userinfo.AppChangeHandler;

public class CampaignJob extends RetryJob {
    static final String TAG = CampaignJob.class.getSimpleName();

    private static long CHECK_INTERVAL_MS = 2 * 60 * 60 * 1000; // 2 hours

    CampaignCheckJob checkJob;

    @Override
    protected void execute() {
        boolean skip = false;
        long lastCheck = InstanceCache.getInstance(CampaignJobData.class).getCheckTime();
        // If the last check was 3,600,000 ms ago, that is under 7,200,000, so the check is
        // skipped; a stored 0 means it has never been checked. Math.abs also skips when the stored
        // time is less than two hours ahead of the clock.
        if (lastCheck > 0 && Math.abs(System.currentTimeMillis() - lastCheck) < CHECK_INTERVAL_MS) {
            skip = true;
            Logger.info(TAG, "no need to check campaign, skip");
        }

        if (skip) {
            // 0: done
            ObjectEventSource.fire(sender, 0);
        }
        else {
            retry();
        }
    }

    @Override
    protected void retry() {
        boolean skip = false;
        final String hostUrl = InstanceCache.getInstance(SessionPrefs.class).getText();
        if (TextUtils.isEmpty(hostUrl)) {
            Logger.warn(TAG, "check campaign server url is null");
            skip = true;
        }

        // A missing host is reported as done (0), not as a failure, so it starts no retry cycle.
        if (skip) {
            ObjectEventSource.fire(sender, 0);
        }
        else {
            // A fresh check job is made for each attempt; the listener's cleanup drops the
            // previous one.
            this.checkJob = new CampaignCheckJob();
            this.checkJob.setHost(hostUrl);
            // Adding the listener through getSender() creates the sender that startCheck asserts
            // on.
            this.checkJob.getSender().addListener(listener);

            final CampaignRequest request = new CampaignRequest();
            request.setCurrentCampaign(InstanceCache.getInstance(CampaignData.class).getCampaignId());
            request.setLang(InstanceCache.getInstance(LocaleInfo.class).getLanguage());
            request.setUserToken(InstanceCache.getInstance(AppChangeHandler.class).getUserToken());

            this.checkJob.startCheck(request);
        }
    }

    @Override
    protected void onFailed(int httpError, int error) {
        // 1: failed
        ObjectEventSource.fire(sender, 1);
    }

    private final ObjectListener listener = new ObjectListener() {
        @Override
        public void onEvent(Object sender, int eventType, PooledIntMap args) {
            switch (eventType) {
                case 1: // response received
                    // The -2 default means a response without an error value is never taken as
                    // success.
                    final int error = PooledIntMap.getOrDefaultOf(args, 2, -2);
                    Logger.debug(TAG, "Check Campaign OK, err: " + error);
                    if (error == 0) {
                        Campaign campaign = PooledIntMap.getOrDefaultOf(args, 4, null);
                        // An error of 0 with no campaign data leaves the stored campaign
                        // unchanged.
                        if (campaign != null) {
                            CampaignData data = InstanceCache.getInstance(CampaignData.class);

                            data.setCampaignId(campaign.getCampaignId());
                            data.setType(campaign.getType());
                            data.setCampaignName(campaign.getContent());
                            data.setStartDate(campaign.getStartDate());
                            data.setEndDate(campaign.getEndDate());
                            data.setEndYear(campaign.getEntry());
                            data.setLink(campaign.getLink());
                            data.setTag(campaign.getTitle());
                            data.setShowNotification(campaign.getDisplay());
                            data.setWifiOnly(campaign.getOpenWith());
                        }
                    }
                    else if(error == 10000) {
                        Logger.info(TAG, "no campaign data to update");
                    }
                    // The check time is stamped for every parsed response, whether it reports
                    // success, 10000 or another error, so the next check waits a full two hours.
                    InstanceCache.getInstance(CampaignJobData.class).setCheckTime(System.currentTimeMillis());
                    ObjectEventSource.fire(CampaignJob.this.sender, 0);
                    break;

                case 2: // request failed
                    // Keys 1 and 2 come from CampaignCheckJob's failure branch and are unboxed
                    // directly.
                    final int httpError = (Integer)args.get(1);
                    final int errorCode = (Integer)args.get(2);
                    handleError(httpError, errorCode);
                    break;

                default:
                    Asserts.checkState(false);
                    break;
            }
            //Cleanup
            CampaignJob.this.checkJob.getSender().clear();
            CampaignJob.this.checkJob = null;
        }
    };
}
