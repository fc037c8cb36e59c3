/*
 * Broadcast receiver that maps a fixed set of test and service action strings to abstract hooks a
 * subclass implements. createFilter registers the same seven actions, so a receiver registered
 * with it only receives intents that onReceive knows how to route.
 */
package com.tallatix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public abstract class TestActionReceiver extends BroadcastReceiver {

    public abstract void onTestNotification();
    public abstract void onTestNotificationPackage(String packagename);
    public abstract void onTestSound();
    public abstract void onTestReminder();
    public abstract void onTestLockscreen();
    public abstract void onTicklrWelcome();
    public abstract void onServiceEnable();
    public abstract void onServiceDisable();

    @Override
    public void onReceive(Context context, Intent intent) {
        // An action matching none of the seven strings is ignored.
        if (intent.getAction().equals("action_handle_test_notification")) {
            String packageName = intent.getStringExtra("packageName");
            // A null or empty packageName extra falls back to the generic test notification
            // instead of the package-specific one.
            if (packageName == null || TextUtils.isEmpty(packageName)) {
                onTestNotification();
            } else {
                onTestNotificationPackage(packageName);
            }
        } else if (intent.getAction().equals("action_test_sound_vibration")) {
            onTestSound();
        } else if (intent.getAction().equals("action_test_reminder_sound_vibration")) {
            onTestReminder();
        } else if (intent.getAction().equals("action_test_lockscreen")) {
            onTestLockscreen();
        } else if (intent.getAction().equals("action_handle_ticklr_welcome_notification")) {
            onTicklrWelcome();
        } else if (intent.getAction().equals("action_service_enable")) {
            onServiceEnable();
        } else if (intent.getAction().equals("action_service_disable")) {
            onServiceDisable();
        }
    }

    /**
     * Each action added here has a matching branch in onReceive; a new hook needs an entry in both
     * places.
     */
    public static IntentFilter createFilter() {
        IntentFilter result = new IntentFilter();
        result.addAction("action_handle_test_notification");
        result.addAction("action_handle_ticklr_welcome_notification");
        result.addAction("action_test_lockscreen");
        result.addAction("action_test_reminder_sound_vibration");
        result.addAction("action_test_sound_vibration");
        result.addAction("action_service_enable");
        result.addAction("action_service_disable");
        return result;
    }
}
