/*
 * Thin static facade over Analytics for sessions, events and timed events, plus a background page
 * view that is throttled by a saved start date.
 */
package com.welnetra.master.stat;

import android.content.Context;

import com.welnetra.analytics.Analytics;
import com.welnetra.base.Asserts;
import com.welnetra.base.Logger;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.base.util.StringUtils;
import com.welnetra.master.userinfo.AppChangeHandler;
import com.welnetra.master.stat.behavior.BehaviorTracker;
import com.welnetra.master.stat.startdate.StartDate;

import java.util.HashMap;
import java.util.Map;

public final class Statistics {
    public static void initialize(Context context) {
        Analytics.initFlurry(context, true);
    }

    public static void trackSession() {
        BehaviorTracker.flush();
    }

    public static void onActivityStart() {
    }

    public static void onActivityStop() {
    }

    public static void start(Context pContext) {
        Analytics.startSession(pContext);
    }

    public static void stop(Context pContext) {
        Analytics.endSession(pContext);
    }

    public static void trackEvent(String pEventName) {
        Analytics.logEvent(pEventName, null);
    }

    public static void trackEvent(String pEventIdentifier, Map<String, String> pParameters) {
        Analytics.logEvent(pEventIdentifier, pParameters);
    }

    /**
     * Pairs the arguments as key and value, so ("a","1","b","2") gives {a=1, b=2}. An odd count
     * fails the state check, and no arguments give an empty map.
     */
    public static void trackEvent(String eventId, String... args) {
        Map<String, String> params = new HashMap();
        int size = args.length;
        Asserts.checkState(size % 2 == 0);
        for (int i = 0; i < size; i += 2) {
            params.put(args[i], args[i + 1]);
        }
        trackEvent(eventId, params);
    }

    /**
     * Starts a timed event in Analytics.
     */
    public static void trackEventImmediate(String pEventIdentifier) {
        Analytics.logTimedEvent(pEventIdentifier);
    }

    /**
     * Ends the timed event in Analytics with these parameters.
     */
    public static void trackEventImmediate(String pEventIdentifier, Map<String, String> pParameters) {
        Analytics.endTimedEvent(pEventIdentifier, pParameters);
    }

    /**
     * Unlike trackEvent, this needs at least one pair. The loop bound i + 1 < len keeps it from
     * reading past an odd last element.
     */
    public static void trackEventImmediate(String eventId, String... args) {
        boolean z = false;
        if (args.length > 0 && args.length % 2 == 0) {
            z = true;
        }
        Asserts.checkState(z);
        Map<String, String> params = new HashMap();
        int len = args.length;
        for (int i = 0; i + 1 < len; i += 2) {
            params.put(args[i], args[i + 1]);
        }
        trackEventImmediate(eventId, params);
    }

    public static void trackPageViews() {
        trackEvent("PV.Foreground");
        trackEvent("PV.Background");
    }

    public static void trackBackgroundPv() {
        // A negative saved value skips reporting. The absolute difference also covers a clock set
        // back: a saved 30,000,000 and a current 0 still differ by at least 28,800,000, so it
        // reports.
        long dateLong = InstanceCache.getInstance(StartDate.class).loadDate();
        // reported at most once every 8 hours
        if (dateLong >= 0 && Math.abs(System.currentTimeMillis() - dateLong) >= 28800000) {
            // Saved before logging, so a repeat call within the window is skipped even when the
            // token check then fails.
            InstanceCache.getInstance(StartDate.class).saveDate(System.currentTimeMillis());
            trackEvent("PV.Background");
            // The daily start log needs a user token; without one, only the page view is sent.
            if (!StringUtils.isEmpty(InstanceCache.getInstance(AppChangeHandler.class).getToken())) {
                BehaviorTracker.logAppStartDaily();
                return;
            } else {
                Logger.warn("statistic", "user token is empty, skip this peg request");
                Asserts.checkState(false);
                return;
            }
        } else {
            Logger.warn("statistic", "Skip this peg background pv request");
        }
    }
}
