/*
 * Runs as a long-lived Android service that ties the app's broadcast receivers, lockscreen
 * controller and notification handler together while it lives. onCreate builds the
 * NotificationHandler and registers receivers for test actions, Wi-Fi state, media keys, alarms
 * and screen state on the application context. For known app variants it also hooks lockscreen
 * display and screen-timeout callbacks into ScreenStateReceiver's static state. Test broadcasts
 * then route through backgroundReceiver into NotificationHandler or LockscreenController.
 * onDestroy clears those static callbacks and unregisters the receivers.
 */
package com.tallatix;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.tallatix.billing.BillingHelper;
import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.lockscreen.LockscreenNotifications;
import com.tallatix.media.MediaKeyReceiver;
import com.tallatix.network.NetworkStateReceiver;
import com.tallatix.notification.TestNotificationFactory;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.reminder.ReminderReceiver;
import com.tallatix.system.DeviceHelper;
import com.tallatix.system.ScreenStateReceiver;
import com.tallatix.system.ScreenTimeoutHelper;
import com.tallatix.system.SimStateChecker;
import com.tallatix.util.AlarmReceiver;
import com.tallatix.util.ImageLoaderConfig;
import com.tallatix.util.LogUtils;
import com.tallatix.util.WeatherService;

public class BackgroundService extends Service {

  /**
   * Set in onCreate and never cleared here, so getInstance returns null before the first creation
   * and still returns the last instance after onDestroy.
   */
  private static BackgroundService instance;
  /**
   * Application context taken in onCreate and used by every callback and receiver registration; it
   * stays null before onCreate, which showLockscreenIfNeeded checks.
   */
  private Context context;

  /**
   * Kept in a field so onDestroy can remove the same listener object that onCreate added to
   * ScreenStateReceiver's static list.
   */
  private ScreenStateReceiver.ScreenListener screenCallback;
  /**
   * Created with the service so the same receiver instances are registered in onCreate and
   * unregistered in onDestroy.
   */
  private ScreenStateReceiver screenReceiver = new ScreenStateReceiver();
  private AlarmReceiver alarmReceiver = new AlarmReceiver();
  private MediaKeyReceiver mediaKeyReceiver = new MediaKeyReceiver();
  private NetworkStateReceiver networkReceiver = new NetworkStateReceiver();

  /**
   * Assigned in onCreate before backgroundReceiver is registered, so the test callbacks below can
   * use it without a null check.
   */
  public NotificationHandler notificationHandler;

  public BackgroundService() {}

  /**
   * Returns null until a service instance has been created.
   */
  public static BackgroundService getInstance() {
    return instance;
  }

  public static void start(Context context) {
    context.startService(new Intent(context, BackgroundService.class));
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  private TestActionReceiver backgroundReceiver = new TestActionReceiver() {
    @Override
    public void onTestNotification() {
      NotificationItem n = TestNotificationFactory.createTestNotification(context);
      notificationHandler.handleNotification(context, n);
    }

    @Override
    public void onTestNotificationPackage(String pkg) {
      NotificationItem n = TestNotificationFactory.createTestNotification(context, pkg);
      notificationHandler.handleNotification(context, n);
    }

    // Same test item as onTestNotification, recolored with the app's primary color before it is
    // handled.
    @Override
    public void onTicklrWelcome() {
      NotificationItem n = TestNotificationFactory.createTestNotification(context);
      n.color = getResources().getColor(R.color.app_color_primary);
      notificationHandler.handleNotification(context, n);
    }

    @Override
    public void onServiceEnable() {
      showLockscreen();
    }

    @Override
    public void onTestSound() {
      // Test items carry no content; onTestReminder differs only by the reminder flag.
      NotificationItem n = new NotificationItem(null, null);
      notificationHandler.playSound(context, n);
      notificationHandler.playVibration(context, n);
    }

    @Override
    public void onTestReminder() {
      NotificationItem n = new NotificationItem(null, null);
      n.reminder = true;
      notificationHandler.playSound(context, n);
      notificationHandler.playVibration(context, n);
    }

    @Override
    public void onTestLockscreen() {
      LogUtils.logDebug("BackgroundService", "Testing lockscreen");
      LockscreenController.show(context);
    }

    // Disabling refreshes the lockscreen and drops the Ticklr floating banner, the same cleanup
    // onDestroy runs.
    @Override
    public void onServiceDisable() {
      refreshLockscreenAndNotifications();
    }
  };

  /**
   * Body of the lockscreen thread handed to ScreenStateReceiver. It shows the lockscreen only if
   * all of these hold: the enabled preference (default true) is on, the SIM is not locked, and the
   * app is supported, has billing type 1, or has type 2 and is unlocked. The display preference
   * must also not be 2. When that preference is 0, the lockscreen is shown only if the controller
   * is inactive or notifications are pending. Example: a value of 0, an active controller and a
   * count of 0 means it is skipped.
   */
  private void showLockscreenIfNeeded() {
    if (context != null && PreferenceHelper.getRawBoolean(context, "pref_service_enabled", true)
        && !SimStateChecker.isSimLocked(context)
        && (AppInfo.isSupported(context) || AppInfo.getBillingType(context) == 1 || (AppInfo.getBillingType(context) == 2)
            && BillingHelper.isUnlocked(context)) && PreferenceHelper.getInt(context, "pref_lockscreen_display") != 2
        && (PreferenceHelper.getInt(context, "pref_lockscreen_display") != 0 || !LockscreenController.isActive() || LockscreenNotifications.getCount() != 0)) {
      LockscreenController.show(context);
    }
  }

  private void showLockscreen() {

    if (AppInfo.isAnyKnownApp(context)) {
      LockscreenController.start(context);
    }
  }

  private void refreshLockscreenAndNotifications() {
    if (AppInfo.isAnyKnownApp(context)) {
      LockscreenController.refresh(context);
    }
    if (AppInfo.isTicklr(context)) {
      notificationHandler.getFloatingNotifier(context).removeBanner();
    }
  }

  @Override
  @SuppressLint("NewApi")
  public void onCreate() {
    super.onCreate();
    // Set first so getInstance works for anything triggered during the rest of creation.
    instance = this;
    // Guard keeps the crash reporter from being initialized twice when the service is recreated in
    // the same process.
    if (!io.fabric.sdk.android.Fabric.isInitialized()) {
      io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());
    }
    context = getApplicationContext();

    notificationHandler = new NotificationHandler();

    // The permission argument means only senders holding the package name plus
    // ".BACKGROUND_RECEIVER" permission can deliver these test actions.
    context.registerReceiver(backgroundReceiver, TestActionReceiver.createFilter(), context.getPackageName() + ".BACKGROUND_RECEIVER", null);

    if (AppInfo.isAnyKnownApp(context)) {
      WeatherService.getInstance().start(context);
    }

    // Seeds the static wifiConnected flag before networkReceiver is registered, so it reflects the
    // current state instead of waiting for the first change broadcast.
    updateWifiState();
    // Registered here: Android 8+ no longer delivers these implicit broadcasts to manifest receivers.
    context.registerReceiver(networkReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    context.registerReceiver(mediaKeyReceiver, MediaKeyReceiver.createIntentFilter());

    // The callback is set before registration, so the first alarm broadcast already has it.
    alarmReceiver.setCallback(new AlarmReceiver.AlarmCallback() {
      @Override
      public void onAlarm() {
        if (AppInfo.isAnyKnownApp(context)) {
          LockscreenController.refresh(context);
        }
      }
    });
    context.registerReceiver(alarmReceiver, AlarmReceiver.createIntentFilter());

    getApplicationContext().registerReceiver(screenReceiver, ScreenStateReceiver.createIntentFilter());

    // The screen receiver only hears later changes, so both static flags are seeded here with the
    // current interactive state; the chained assignment gives both the same value.
    ScreenStateReceiver.userPresent = ScreenStateReceiver.screenOn = DeviceHelper.isScreenInteractive(context);

    if (AppInfo.isAnyKnownApp(context)) {

      // ScreenStateReceiver owns when this thread runs; this code only supplies its body.
      ScreenStateReceiver.setLockscreenThread(new Thread(new Runnable() {
        @Override
        public void run() {
          showLockscreenIfNeeded();
        }
      }));
      // Switches the screen timeout between lockscreen and homescreen profiles as the lockscreen
      // appears or hides.
      LockscreenController.setStateCallback(new LockscreenController.LockscreenStateCallback() {
        @Override
        public void onStateChanged(boolean isDisplayed) {
          if (isDisplayed) {
            ScreenTimeoutHelper.applyScreenTimeout(context, "lockscreen");
          } else {
            ScreenTimeoutHelper.applyScreenTimeout(context, "homescreen");
          }
        }
      });

      // These two variants start the controller at service creation, before init.
      if (AppInfo.isNotifierPro(context) || AppInfo.isWp7Notifications(context)) {
        LockscreenController.start(context);
      }

      LockscreenController.init(context);
    }

    if (AppInfo.isNotTicklrOrPopup(context)) {
      notificationHandler.getBanner(context).attach(context);
    }
    // Screen off always applies the lockscreen timeout; screen on keeps it only if the lockscreen
    // is showing, otherwise it switches back to homescreen.
    screenCallback = new ScreenStateReceiver.ScreenListener() {

      @Override
      public void onScreenOn() {
        if (AppInfo.isAnyKnownApp(context) && LockscreenController.isShowing()) {
          ScreenTimeoutHelper.applyScreenTimeout(context, "lockscreen");
        } else {
          ScreenTimeoutHelper.applyScreenTimeout(context, "homescreen");
        }

      }

      @Override
      public void onUserPresent() {}

      @Override
      public void onScreenOff() {
        ScreenTimeoutHelper.applyScreenTimeout(context, "lockscreen");
      }

    };
    ScreenStateReceiver.addListener(screenCallback);

    ImageLoaderConfig.initImageLoader(context);
    // Reminders are scheduled again each time the service is created.
    ReminderReceiver.schedule(context);

    // Puts the service in the started state even if it was created some other way, so the
    // START_STICKY return of onStartCommand governs restarts.
    Intent serviceIntent = new Intent(context, BackgroundService.class);
    context.startService(serviceIntent);

    if (AppInfo.isAnyKnownApp(context)) {

    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    refreshLockscreenAndNotifications();

    // Mirrors onCreate, which started the weather service under the same condition.
    if (AppInfo.isAnyKnownApp(context)) {
      WeatherService.getInstance().stop(context);
    }

    if (screenCallback != null) {
      ScreenStateReceiver.removeListener(screenCallback);
    }
    // onCreate sets these again when the service is created anew.
    ScreenStateReceiver.setLockscreenThread(null);
    LockscreenController.setStateCallback(null);

    // After the listeners are gone, nothing switches the timeout any more, so the homescreen
    // profile is restored here.
    ScreenTimeoutHelper.applyScreenTimeout(context, "homescreen");
    // Receivers were registered on the application context, so unregister them there
    try {
      context.unregisterReceiver(screenReceiver);
    } catch (IllegalArgumentException ex) {
      // Receiver was already unregistered
      LogUtils.logError("BackgroundService", "Error while unregistering screen receiver : " + ex);
    }
    try {
      context.unregisterReceiver(alarmReceiver);
    } catch (IllegalArgumentException ex) {
      // Receiver was already unregistered
      LogUtils.logError("BackgroundService", "Error while unregistering alarm receiver : " + ex);
    }
    context.unregisterReceiver(networkReceiver);
    context.unregisterReceiver(mediaKeyReceiver);
    try {
      context.unregisterReceiver(backgroundReceiver);
    } catch (IllegalArgumentException ex) {
      // Receiver was already unregistered
      LogUtils.logError("BackgroundService", "Error while unregistering background service receiver : " + ex);
    }
  }

  /**
   * Reads the Wi-Fi connection state once through ConnectivityManager; a null NetworkInfo, which
   * is returned when the device has no Wi-Fi type, counts as disconnected.
   */
  private void updateWifiState() {
    ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (mWifi != null && mWifi.getState() == NetworkInfo.State.CONNECTED) {
      NetworkStateReceiver.wifiConnected = true;
      LogUtils.logDebug("BackgroundService", "Wifi is currently connected");
    } else {
      NetworkStateReceiver.wifiConnected = false;
      LogUtils.logDebug("BackgroundService", "Wifi is currently disconnected");
    }
  }

  /**
   * With START_STICKY the system recreates the service after killing it and may then pass a null
   * intent, which this method ignores.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // We want this service to continue running until it is explicitly
    // stopped, so return sticky.
    return START_STICKY;
  }

}
