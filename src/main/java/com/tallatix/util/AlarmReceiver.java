/*
 * A receiver meant to be registered in code with createIntentFilter. onReceive ignores the intent
 * and only calls the callback, so nothing happens until one is set.
 */
package com.tallatix.util;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its callback when the next alarm clock changes, so the lock screen can show it.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private AlarmCallback callback;

    public interface AlarmCallback {
        void onAlarm();
    }

    public void setCallback(AlarmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive before setCallback are dropped.
        if (callback != null) {
            callback.onAlarm();
        }
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
        // The filter also accepts the older ALARM_CHANGED broadcast, so either kind of system
        // report triggers the callback.
        filter.addAction("android.intent.action.ALARM_CHANGED");
        return filter;
    }
}
