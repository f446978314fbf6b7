// Stand-in for Flurry's analytics agent (com.flurry.android.FlurryAgent), an outside analytics
// service that is not rebuilt: the registry serves no version with init(Context, String). It sends
// nothing; it keeps what it is given in public fields where a test can read it.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** One recorded event or end of a timed event. */
    public static final class Event {
        public final String name;
        public final Map<String, String> parameters;
        public final boolean timed;
        public final boolean end;

        Event(String name, Map<String, String> parameters, boolean timed, boolean end) {
            this.name = name;
            this.parameters = parameters == null ? null : new HashMap<>(parameters);
            this.timed = timed;
            this.end = end;
        }
    }

    public static String versionName;
    public static boolean logEnabled;
    public static boolean captureUncaughtExceptions;
    public static String apiKey;
    /** Sessions started and not yet ended. */
    public static int openSessions;
    public static final List<Event> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static synchronized void setVersionName(String name) {
        versionName = name;
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static synchronized void setCaptureUncaughtExceptions(boolean capture) {
        captureUncaughtExceptions = capture;
    }

    public static synchronized void init(Context context, String key) {
        apiKey = key;
    }

    public static synchronized void onStartSession(Context context) {
        ++openSessions;
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) --openSessions;
    }

    public static synchronized void logEvent(String name) {
        events.add(new Event(name, null, false, false));
    }

    public static synchronized void logEvent(String name, Map<String, String> parameters) {
        events.add(new Event(name, parameters, false, false));
    }

    public static synchronized void logEvent(String name, boolean timed) {
        events.add(new Event(name, null, timed, false));
    }

    public static synchronized void endTimedEvent(String name) {
        events.add(new Event(name, null, true, true));
    }

    public static synchronized void endTimedEvent(String name, Map<String, String> parameters) {
        events.add(new Event(name, parameters, true, true));
    }
}
