/*
 * Home-screen widget that shows a single clear button which opens the one-tap boost screen.
 * onUpdate puts a click PendingIntent on the button that broadcasts a custom action. onReceive
 * catches that action and starts OneTapBoostActivity.
 */
package com.welnetra.master.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.welnetra.base.Logger;
import com.welnetra.master.memboost.onetapboost.OneTapBoostActivity;

import mobi.dlclean.boost.R;

public class MyCleanWidget extends AppWidgetProvider {
    /**
     * The PendingIntent built in onUpdate and the check in onReceive both use this string, so they
     * must stay identical.
     */
    public final String oneKeyClearAction = "com.welnetra.master.widget.OneKeyClear";
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("JW", "widget receive: " + intent.getAction());
        // Calling super first lets the standard widget broadcasts reach onUpdate and onDisabled.
        super.onReceive(context, intent);
        if (oneKeyClearAction.equals(intent.getAction())){
            Intent i = new Intent(context, OneTapBoostActivity.class);
            // NEW_TASK is needed because the activity is started from a receiver context, not from
            // an activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Logger.debug("JW","Widget onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The broadcast uses request code 0 and no flags, and its manager comes from getInstance
        // instead of the parameter.
        updateWidget(context, AppWidgetManager.getInstance(context),
                PendingIntent.getBroadcast(context, 0, new Intent(oneKeyClearAction),0), appWidgetIds, 0);
    }

    @Override
    public void onDisabled(Context context) {
        Logger.debug("JW","Widget onDisabled");
        super.onDisabled(context);
    }

    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
                               PendingIntent oneKeyClear, int[] appWidgetIds, int npacketPercentage){
        Logger.debug("JW","Widget updateAppWidget");
        RemoteViews remView = new RemoteViews(context.getPackageName(), R.layout.widget_onekeyclear);
        remView.setOnClickPendingIntent(R.id.onekeyClear_imageview, oneKeyClear);
        // A single RemoteViews is applied to every widget id in the array.
        appWidgetManager.updateAppWidget(appWidgetIds, remView);
    }
}
