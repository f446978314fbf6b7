/*
 * Static helpers for the float widget: launching one-tap boost from the application context,
 * computing RAM usage as a percent, and finishing an activity after a short delay with no exit
 * animation.
 */
package com.welnetra.master.floatwidget;

import android.app.Activity;
import android.content.Intent;

import com.welnetra.base.AppContext;
import com.welnetra.master.base.report.ProcessInfo;
import com.welnetra.master.memboost.onetapboost.OneTapBoostActivity;

public class FloatWidgetHelper {
    public static void startOneTapBoost() {
        final Intent intent = new Intent(AppContext.getAppContext(), OneTapBoostActivity.class);
        // NEW_TASK is required because the launch goes through the application context rather than
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getAppContext().startActivity(intent);
    }

    public static int getRamUsagePercent() {
        final long TotalRam = ProcessInfo.getTotalMemory();
        final long AvailRam = ProcessInfo.getAvailableMemory();
        // The value is computed in long before the cast: a total of 4000 with 1000 available gives
        // 3000*100/4000 = 75. A total of zero or less returns 0 instead of dividing by zero.
        final int percent = (int)((TotalRam > 0) ? ((TotalRam-AvailRam) * 100 / TotalRam) : 0);
        return percent;
    }

    public static void finishActivityQuietly(final Activity activity) {
        if (activity != null) {
            // A null activity is ignored. The finish runs 100 ms later on the decor view's queue,
            // and the zero transition suppresses the close animation.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                }
            }, 100);
        }
    }
}
