/*
 * Builds a lock screen status bar from one of two layouts and fills its icon groups from
 * preferences. The constructor picks the layout from the statusbar preference. For each icon group
 * present in that layout, it either sets the group's starting state or hides the whole group. The
 * battery, ringer and wifi groups register broadcast receivers on the context, and the signal
 * group registers a phone state listener. The fields that hold these are what onDetachedFromWindow
 * uses to unregister them. show and hide toggle the whole bar, and showClock reveals the clock
 * when the layout has one.
 */
package com.tallatix.lockscreen.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DigitalClock;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.LockscreenPrefs;
import com.tallatix.ViewIds;
import com.tallatix.system.AlarmInfo;

/**
 * A view showing a statusbar in the lock screen
 *
 */
public class StatusBarView extends FrameLayout {

	/**
	 * Kept so receivers are registered in the constructor and unregistered on detach with the same
	 * context.
	 */
	private Context context;
	private BroadcastReceiver batteryReceiver;
    private BroadcastReceiver ringerReceiver;
    private ConnectivityReceiver wifiReceiver;
	private TelephonyManager telephonyManager;
	private BluetoothAdapter bluetoothAdapter;
	private SignalStrengthListener signalListener;
    private DigitalClock digitalClock;

    /**
     * 0 selects the android layout and 1 the clear layout; the value also decides whether the
     * carrier name is filled in.
     */
    int statusBarMode;

	public StatusBarView(Context context) {
		this(context, null);
	}

	public StatusBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatusBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;


        // A preference value other than "android" or "clear" leaves statusBarMode at its default
        // 0, so the android layout is inflated.
        if (LockscreenPrefs.getString(context, "pref_lockscreen_statusbar")
                .equals("android")) {
            statusBarMode = 0;
        } else if (LockscreenPrefs.getString(context, "pref_lockscreen_statusbar")
                .equals("clear")) {
            statusBarMode = 1;
        }

        // Check for which layout to inflate (android or clear)
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (statusBarMode == 0) {
            //inflate the android statusbar
            inflater.inflate(LayoutIds.statusBarAndroid, this, true);
        } else if (statusBarMode == 1) {
            // inflate the clear statusbar
            inflater.inflate(LayoutIds.statusBarClear, this, true);
        }

        // Get a reference to the digital clock from the view
        digitalClock = (DigitalClock) findViewById(ViewIds.statusBarClock);

        // Setup up the alarm icon
        ImageView alarmIcon;
        // Each group is skipped when the inflated layout has no view with its id, so either layout
        // can leave groups out.
        View alarmLayout = findViewById(ViewIds.alarmLayout);
        if (alarmLayout != null) {
            if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_statusbar_icon_alarm")) {
                alarmIcon = (ImageView) findViewById(ViewIds.alarmIcon);
                String alarm = AlarmInfo.getNextAlarm(context);
                // The icon shows only when the next-alarm string is non-empty and
                // lockscreen_nextalarm is on. Otherwise only the icon hides and the alarm layout
                // stays visible.
                if (!TextUtils.isEmpty(alarm) && LockscreenPrefs.getBoolean(context, "lockscreen_nextalarm")) {
                    alarmIcon.setVisibility(VISIBLE);
                } else {
                    alarmIcon.setVisibility(GONE);
                }
            } else {
                alarmLayout.setVisibility(GONE);
            }
        }

        // Setup the battery icon
		View batteryLayout = findViewById(ViewIds.batteryLayout);
		if (batteryLayout != null) {
			if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_statusbar_icon_battery")) {
				//register batteryReceiver to get battery level when battery levels changes
				IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				batteryReceiver = new BatteryReceiver(this);
				// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also delivers the
				// latest battery state to the receiver straight away.
				context.registerReceiver(batteryReceiver, filter);
			} else {
				batteryLayout.setVisibility(GONE);
			}
		}

        // Setup the bluetooth icon
		View bluetoothLayout = findViewById(ViewIds.bluetoothLayout);
		if (bluetoothLayout != null) {
			if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_statusbar_icon_bluetooth")) {
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				ImageView bluetoothIcon = (ImageView) findViewById(ViewIds.bluetoothIcon);
				// The icon reflects the Bluetooth state at construction only; nothing in this view
				// listens for later changes.
				if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
					bluetoothIcon.setVisibility(VISIBLE);
				} else {
					bluetoothIcon.setVisibility(GONE);
				}
			} else {
				bluetoothLayout.setVisibility(GONE);
			}
		}

        View ringerLayout = findViewById(ViewIds.ringerLayout);
        if (ringerLayout != null) {
            if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_statusbar_icon_ringer")) {
                ImageView ringerIcon = (ImageView) findViewById(ViewIds.ringerIcon);
                AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Silent and vibrate each set their own image and show the icon; normal hides it.
                // Any other mode leaves the icon as inflated.
                switch (am.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        ringerIcon.setImageResource(DrawableIds.ringerSilent);
                        ringerIcon.setVisibility(VISIBLE);
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        ringerIcon.setImageResource(DrawableIds.ringerVibrate);
                        ringerIcon.setVisibility(VISIBLE);
                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        ringerIcon.setVisibility(GONE);
                        break;
                }

                // Register for ringer mode changes
                IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
                // The receiver is given the same ringerIcon, so later mode changes update the icon
                // the switch above set up.
                ringerReceiver = new RingerModeReceiver(this, ringerIcon);
                context.registerReceiver(ringerReceiver, filter);
            } else {
                findViewById(ViewIds.ringerLayout).setVisibility(GONE);
            }
        }

        View signalLayout = findViewById(ViewIds.signalLayout);
        if (signalLayout != null) {
            if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_statusbar_icon_signal")) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                ImageView signalIcon = (ImageView) findViewById(ViewIds.signalIcon);
                signalListener = new SignalStrengthListener(this, signalIcon);
                // Listening starts here and is stopped in onDetachedFromWindow with LISTEN_NONE.
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                // Only the clear layout fills in the carrier name, read once at construction and
                // not refreshed afterwards.
                if (statusBarMode == 1) {
                    TextView carrier = (TextView) findViewById(ViewIds.carrierName);
                    final TelephonyManager tm = (TelephonyManager) context.
                            getSystemService(Context.TELEPHONY_SERVICE);
                    final String carrierName = tm.getNetworkOperatorName();
                    carrier.setText(carrierName);
                }
            } else {
                signalLayout.setVisibility(GONE);
            }
        }

        View wifiLayout = findViewById(ViewIds.wifiLayout);
        if (wifiLayout != null) {
            if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_statusbar_icon_wifi")) {
                ImageView wifiIcon = (ImageView) findViewById(ViewIds.wifiIcon);
                if (statusBarMode == 0) {
                    wifiIcon.setImageResource(DrawableIds.statusWifi);
                } else if (statusBarMode == 1) {
                    wifiIcon.setImageResource(DrawableIds.statusWifi);
                }

                // Register wifi state receiver
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registered for connectivity changes, with the icon passed in for the receiver to
                // update.
                wifiReceiver = new ConnectivityReceiver(this, wifiIcon);
                context.registerReceiver(wifiReceiver, filter);
			} else {
				wifiLayout.setVisibility(GONE);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only receivers the constructor registered are non-null, so only those are unregistered
		// here, once: each field is nulled after it.
		super.onDetachedFromWindow();
		if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}

        if (ringerReceiver != null) {
            context.unregisterReceiver(ringerReceiver);
            ringerReceiver = null;
        }

        if (wifiReceiver != null) {
            context.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
        }

		if (bluetoothAdapter != null) {
			bluetoothAdapter = null;
		}
		if (telephonyManager != null) {
			// LISTEN_NONE stops this listener's callbacks before the references are dropped.
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
			signalListener = null;
			telephonyManager = null;
		}
	}

    /**
     * digitalClock is null when the inflated layout has no view with that id, hence the check.
     */
    public final void showClock() {
        if (digitalClock != null) {
            digitalClock.setVisibility(VISIBLE);
        }
    }

    /**
     * The lock screen view shows the bar on each start unless it is set hidden.
     */
    public void show() {
        // With the hide preference on, a call to show still leaves the bar GONE.
        setVisibility(LockscreenPrefs.getBoolean(context, "pref_lockscreen_hidestatusbar") ? GONE : VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
