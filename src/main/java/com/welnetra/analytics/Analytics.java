package com.welnetra.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.welnetra.base.AppContext;
import com.welnetra.base.app.App;

import java.util.Map;

public final class Analytics
{
    /** 是否是主进程 */
    private static final boolean isMainProcess = App.getAppProcessName().equals(App.getCurrentProcessName());

    public static void initFlurry(Context context, boolean enableCrash)
    {
        FlurryAgent.setVersionName(App.getVersionName());

        // configure Flurry
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setCaptureUncaughtExceptions(enableCrash);

        // init Flurry
        FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
    }

    public static void startSession(Context cxt)
    {
        FlurryAgent.onStartSession(cxt);
    }

    public static void endSession(Context cxt)
    {
        FlurryAgent.onEndSession(cxt);
    }

    public static void logEvent(String event, Map<String, String> parameters)
    {
        // Outside the main process, each event gets its own session that opens before the event
        // and closes after it. The main process logs into whatever session is current.
        if (!isMainProcess)
        {
            startSession(AppContext.getAppContext());
        }

        if (null == parameters)
        {
            FlurryAgent.logEvent(event);
        }
        else
        {
            FlurryAgent.logEvent(event, parameters);
        }

        if (!isMainProcess)
        {
            endSession(AppContext.getAppContext());
        }
    }

    public static void logTimedEvent(String event)
    {
        // The session opened here outside the main process stays open until endTimedEvent closes
        // it, so every call must be paired with one.
        if (!isMainProcess)
        {
            startSession(AppContext.getAppContext());
        }

        FlurryAgent.logEvent(event, true/* timedEvent */);
    }

    public static void endTimedEvent(String event, Map<String, String> parameters)
    {
        if (null == parameters)
        {
            FlurryAgent.endTimedEvent(event);
        }
        else
        {
            FlurryAgent.endTimedEvent(event, parameters);
        }

        if (!isMainProcess)
        {
            endSession(AppContext.getAppContext());
        }
    }
}
