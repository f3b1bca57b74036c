/*
 * Draws a month calendar image into every instance of this home-screen widget and opens
 * WidgetActivity when the image is tapped. onEnabled and onUpdate call startClock, which renders
 * the image through WidgetUtil.setimage and pushes it as a full update to all instances. onUpdate
 * then partially updates each instance so that the image view also carries a click pending intent.
 * That intent is a broadcast back to this class with the OnClick action, which onReceive turns
 * into launching WidgetActivity. onDisabled cancels any alarm whose pending intent matches one
 * built for AlarmManagerBroadcastReceiver.
 */
package com.oblafen.mycalendar.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.oblafen.mycalendar.R;

import java.util.Arrays;

public class MainWidget extends AppWidgetProvider {
    /**
     * The action that tags the click broadcast, so that onReceive can tell it apart from the
     * system's widget broadcasts.
     */
    private static final String OnClick = "OnClick";
    /**
     * These fields are static, so they are shared by every receiver object the system creates; in
     * this class only onDisabled assigns them.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent sender;
    private static final int INTERVAL = 60000;
    private static final int DELAY = 5000;
    private static Intent alarmIntent;

    public MainWidget() {
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Toast.makeText(context, "TimeWidgetRemoved id(s):" + Arrays.toString(appWidgetIds), Toast.LENGTH_SHORT).show();
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // When the last widget instance is removed, cancel the alarm
        Toast.makeText(context, "onDisabled():last widget instance removed", Toast.LENGTH_SHORT).show();
        // AlarmManager.cancel removes alarms whose intent is filter-equal to this one, so an
        // intent with the same target and request code 0 is enough to find the alarm.
        alarmIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        sender = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);


        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Toast.makeText(context, "onEnabled()", Toast.LENGTH_SHORT).show();

        // Renders once when the first instance of the widget is placed.
        startClock(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName thisWidget = new ComponentName(context, MainWidget.class);
        startClock(context);


        // This loops over all of the provider's instance ids rather than the appWidgetIds
        // argument, so every instance is refreshed on each update.
        for (int widgetId : appWidgetManager.getAppWidgetIds(thisWidget)) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widgetlayout);
            WidgetUtil.setimage(context, remoteViews);
            // Register an onClickListener
            remoteViews.setOnClickPendingIntent(R.id.iv, getPendingSelfIntent(context, OnClick));
            // A partial update merges with the full layout that startClock just pushed, so each
            // instance keeps the bitmap and gains the click intent.
            appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Toast.makeText(context, "onAppWidgetOptionsChanged() called", Toast.LENGTH_SHORT).show();


    }

    /**
     * Builds an explicit broadcast to this receiver's own class; with request code 0 and flags 0,
     * equal intents reuse a single PendingIntent, so all instances share it.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {

        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first keeps the standard widget broadcasts routed to onUpdate, onDeleted
        // and the other callbacks.
        super.onReceive(context, intent);
        if (OnClick.equals(intent.getAction())) {
            PendingIntent contentIntent;
            Intent intent2 = new Intent(context, WidgetActivity.class);
            contentIntent = PendingIntent.getActivity(context, 0, intent2, 0);
            try {
                // send() throws CanceledException if the pending intent was cancelled; here the
                // error is only logged.
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
                Log.d("onReceive", e.toString());

            }

        }
    }

    /**
     * Replaces the whole view of every instance with a new RemoteViews that holds only the
     * rendered image and sets no click intent.
     */
    public static void startClock(Context context) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);
        Toast.makeText(context, "startClock", Toast.LENGTH_SHORT).show();

        WidgetUtil.setimage(context, updateViews);

        ComponentName widget = new ComponentName(context, MainWidget.class);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(widget, updateViews);


    }


}
