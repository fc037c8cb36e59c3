/*
 * The constructor builds a vertical list of tappable text rows, and every row ends in setReminder.
 * setReminder stores the reminder in ReminderStore, reschedules the alarm through
 * ReminderReceiver, shows a confirmation bar and calls the close listener. setNotification must be
 * called before any row is tapped, because setReminder writes reminderInfo into that notification;
 * the other setters are optional, and null listeners are skipped.
 */
package com.tallatix.reminder;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.lockscreen.LockscreenDialogView;
import com.tallatix.util.InfoBarUtils;

/**
 * The choices for a reminder on a notification: in a while, on the Wi-Fi the phone is connected to
 * or on leaving it, or at a date picked elsewhere (OnCustomDateListener). A choice is stored and
 * scheduled, then the view asks to be closed.
 */
public class ReminderSetView extends LinearLayout {

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnCustomDateListener {
		void onCustomDate();
	}

	private NotificationItem notification;
	private LockscreenDialogView lockscreenDialogView;
	private View infoBarParentView;
	private OnCloseListener onCloseListener;
	private OnCustomDateListener onCustomDateListener;

	public ReminderSetView(Context context) {
		super(context);
		setOrientation(VERTICAL);

		// Each time option stores the current time plus its minutes, so "tomorrow" means 1440
		// minutes after the tap, not a fixed hour.
		addTimeOption(R.string.reminder_in_15_minutes, 15);
		addTimeOption(R.string.reminder_in_1_hour, 60);
		addTimeOption(R.string.reminder_in_3_hours, 3 * 60);
		addTimeOption(R.string.reminder_tomorrow, 24 * 60);

		// Android reports the SSID in quotes, and as "<unknown ssid>" when it is not available.
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The Wi-Fi rows are added only when a name is known, and the name captured here is what
		// both rows use for as long as the view lives.
		final String ssid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
		if (!ssid.equals("<unknown ssid>")) {
			addOption(context.getString(R.string.reminder_wifi_connect, ssid), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Wi-Fi reminders carry no time, so executionDate is 0, and
					// ReminderReceiver.schedule never picks them because they are not type 0.
					setReminder(1, 0, ssid);
				}
			});
			addOption(context.getString(R.string.reminder_wifi_leave), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// "out" is the exact value stored for leaving Wi-Fi; setReminder and
					// getRemindersForTrigger test for this string.
					setReminder(1, 0, "out");
				}
			});
		}

		addOption(context.getString(R.string.reminder_custom_date), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The date pickers cannot show inside the lock screen: its dialog closes and the
				// listener opens them in an activity.
				if (lockscreenDialogView != null)
					lockscreenDialogView.hide();
				if (onCustomDateListener != null)
					onCustomDateListener.onCustomDate();
			}
		});
	}

	private void addTimeOption(int text, final int minutes) {
		addOption(getContext().getString(text), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// minutes times MINUTE_IN_MILLIS is a long product. For 3 hours that is 180 ×
				// 60,000 = 10,800,000 ms after now.
				setReminder(0, System.currentTimeMillis() + minutes * DateUtils.MINUTE_IN_MILLIS, null);
			}
		});
	}

	private void addOption(String text, OnClickListener listener) {
		TextView option = new TextView(getContext());
		// 16 dp is converted to pixels so the rows keep the same physical size on any screen: 32
		// px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		option.setPadding(padding, padding, padding, padding);
		option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		option.setText(text);
		option.setOnClickListener(listener);
		addView(option, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Type 0 fires at executionDate, type 1 on the Wi-Fi change named by ssid.
	 */
	public void setReminder(int type, long executionDate, String ssid) {
		// Type 0 shows the formatted date and time in the bar and banner; type 1 shows the same
		// Wi-Fi text as the row that was tapped.
		Context context = getContext();
		String info = type == 0
				? DateUtils.formatDateTime(context, executionDate, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_MONTH)
				: "out".equals(ssid) ? context.getString(R.string.reminder_wifi_leave) : context.getString(R.string.reminder_wifi_connect, ssid);

		ReminderStore store = ReminderStore.getInstance(context);
		store.open();
		// The store is opened only for this write. schedule runs afterwards, so it reads the new
		// row, and a time reminder due sooner than the current alarm takes the alarm over.
		store.addReminder(notification, type, executionDate, ssid, info);
		store.close();
		ReminderReceiver.schedule(context);

		// The bar is shown under the key "reminder_set" for 3000 ms, in the app's dark primary
		// colour.
		InfoBarUtils.showInfoBar(context, "reminder_set", infoBarParentView, context.getString(R.string.reminder_set, info), 0,
				context.getResources().getColor(R.color.app_color_primary_dark), 3000, null, null, null, null);
		// Closing comes last, so a caller such as the dialog activity finishes only after the
		// reminder is stored.
		if (onCloseListener != null)
			onCloseListener.onClose();
	}

	public void setLockscreenDialogView(LockscreenDialogView lockscreenDialogView) {
		this.lockscreenDialogView = lockscreenDialogView;
	}

	public void setNotification(NotificationItem notification) {
		this.notification = notification;
	}

	public void setInfoBarParentView(View infoBarParentView) {
		this.infoBarParentView = infoBarParentView;
	}

	public void setOnCloseListener(OnCloseListener onCloseListener) {
		this.onCloseListener = onCloseListener;
	}

	public void setOnCustomDateListener(OnCustomDateListener onCustomDateListener) {
		this.onCustomDateListener = onCustomDateListener;
	}
}
