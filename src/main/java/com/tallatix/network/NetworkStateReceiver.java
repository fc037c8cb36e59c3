/*
 * Turns Wi-Fi connect and disconnect broadcasts into reminder firings. The state in each broadcast
 * is compared with a static flag, so only a change of connection does any work. On connect the
 * current SSID, and on disconnect the value "out", is looked up in ReminderStore. Each matching
 * reminder of trigger type 1 is sent to the app's own package as a broadcast carrying its
 * serialized notification.
 */
package com.tallatix.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.tallatix.reminder.Reminder;
import com.tallatix.reminder.ReminderStore;

import java.util.List;

public class NetworkStateReceiver extends BroadcastReceiver {

  private Context context;
  /**
   * Starts true, so the first CONNECTED event after the process starts counts as no change and
   * fires nothing.
   */
  public static boolean wifiConnected = true;
  @Override
  public void onReceive(Context context, Intent intent) {
    // Kept for the handler methods, which read it instead of taking it as a parameter.
    this.context = context;
    Log.d("NetworkStateReceiver", "Network event received : " + intent.getAction());
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

    NetworkInfo networkInfo = (NetworkInfo) intent.getExtras().get(WifiManager.EXTRA_NETWORK_INFO);
    
    if(networkInfo.getState() == NetworkInfo.State.CONNECTED && !wifiConnected) {
      wifiConnected = true;
      if(wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getSSID() != null) {
        // The SSID is reported wrapped in double quotes, so they are stripped to match stored
        // trigger values; "<unknown ssid>" is the placeholder reported when the name is
        // unavailable.
        String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        if(!ssid.equals("<unknown ssid>")) {
          handleWifiConnected(ssid);
        }
      }
    } else if(networkInfo.getState() == NetworkInfo.State.DISCONNECTED && wifiConnected) {
      wifiConnected = false;
      handleWifiDisconnected();
    }
  }

  private void handleWifiDisconnected() {
    Log.d("NetworkStateReceiver", "Wifi disconnected");
    ReminderStore store = ReminderStore.getInstance(context);
    store.open();
    List<Reminder> reminders = store.getRemindersForTrigger("out");
    // The store is closed before broadcasting; only the returned list is used afterwards.
    store.close();

    for (Reminder reminder : reminders) {
      // The query result is filtered again, keeping only trigger type 1 with an exact "out" value.
      if (reminder.getTriggerType() == 1 && "out".equals(reminder.getTriggerValue())) {
        Intent i = new Intent("com.tallatix.REMINDER_FIRE").setPackage(context.getPackageName());
        i.putExtra("notification", reminder.getNotification().serialize());
        context.sendBroadcast(i);
      }
    }
  }

  private void handleWifiConnected(String ssid) {
    Log.d("NetworkStateReceiver", "Wifi connected to SSID : " + ssid);
    ReminderStore store = ReminderStore.getInstance(context);
    store.open();
    List<Reminder> reminders = store.getRemindersForTrigger(ssid);
    store.close();

    for (Reminder reminder : reminders) {
      if (reminder.getTriggerType() == 1 && ssid.equals(reminder.getTriggerValue())) {
        Intent i = new Intent("com.tallatix.REMINDER_FIRE").setPackage(context.getPackageName());
        i.putExtra("notification", reminder.getNotification().serialize());
        context.sendBroadcast(i);
      }
    }
  }
}
