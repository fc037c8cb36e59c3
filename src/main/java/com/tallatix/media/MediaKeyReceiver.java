/*
 * Turns the four com.tallatix.media action broadcasts into media key codes and hands them to the
 * running notification listener, which sends them on to the player. createIntentFilter gives the
 * matching filter for registering this receiver, so its action list has to stay in step with the
 * checks in onReceive.
 */
package com.tallatix.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;

/**
 * Sends the music keys of the banner and the lock screen to the player, through the notification
 * listener.
 */
public class MediaKeyReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    NotificationListenerService listener = ServiceUtils.getNotificationListener();
    // With no listener connected the broadcast is dropped, and the key is not kept for later.
    if (listener != null) {
      String action = intent.getAction();
      // Any action other than the four below is ignored.
      if (action.equals("com.tallatix.media.PREVIOUS")) {
        listener.sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
      } else if (action.equals("com.tallatix.media.PLAYPAUSE")) {
        listener.sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
      } else if (action.equals("com.tallatix.media.NEXT")) {
        listener.sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
      } else if (action.equals("com.tallatix.media.STOP")) {
        listener.sendMediaKeyEvent(KeyEvent.KEYCODE_MEDIA_STOP);
      }
    }
  }

  public static IntentFilter createIntentFilter() {
    // The filter holds exactly the four actions onReceive checks for: the first comes from the
    // constructor and the other three are added.
    IntentFilter filter = new IntentFilter("com.tallatix.media.PREVIOUS");
    filter.addAction("com.tallatix.media.PLAYPAUSE");
    filter.addAction("com.tallatix.media.NEXT");
    filter.addAction("com.tallatix.media.STOP");
    return filter;
  }
}
