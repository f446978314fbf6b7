package com.obmetra.dl;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmetra.dl.bootstrap.SdkBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's caller, as an app does it: start with a token and placement, then load and print
 * offers, here from the ad server stand-in. Run: mvn -B test -Dtest=AdSdkExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample {

    @Test
    public void startAndLoad() throws Exception {
        try (AdServerStandIn server = AdServerStandIn.start()) {
            Context context = RuntimeEnvironment.getApplication();
            SdkBootstrap.start(context, "5d0c6a4e-8f21-4b7a-9c3e-2a61f0b7d9e4:demo-feed");

            final CountDownLatch done = new CountDownLatch(1);
            new AdLoader(context, "demo-feed", 3).load(new AdListener() {
                @Override
                public void onLoaded(List<AdRequest> ads, String loaderId) {
                    for (AdRequest ad : ads) {
                        System.out.println(loaderId + ": " + ad);
                    }
                    done.countDown();
                }

                @Override
                public void onError(AdException error, String loaderId) {
                    System.out.println(loaderId + " failed: " + error.getMessage());
                }
            });
            assertTrue("no offers", done.await(20, TimeUnit.SECONDS));
        }
    }
}
