/*
 * A broadcast receiver, targeted by the pending intent that MainWidget's onDisabled cancels, whose
 * onReceive does nothing.
 */
package com.oblafen.mycalendar.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
