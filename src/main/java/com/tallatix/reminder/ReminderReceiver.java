/*
 * schedule opens ReminderStore, reads the pending reminders and closes it again, then sets or
 * cancels a single wake-up alarm for the time reminder due first. onReceive marks the fired
 * reminder in the store before showing it, and always calls schedule afterwards, so the alarm
 * always points at the next pending time reminder.
 */
package com.tallatix.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallatix.BackgroundService;
import com.tallatix.NotificationHandler;
import com.tallatix.NotificationItem;

/**
 * Keeps one alarm, for the earliest pending time reminder, and receives the reminder broadcasts.
 * A fired reminder (from that alarm, or from NetworkStateReceiver for Wi-Fi) is shown again
 * through NotificationHandler as a reminder; after a fire, a removal or a clear the alarm moves
 * to the next time reminder.
 */
public class ReminderReceiver extends BroadcastReceiver {

	public static void schedule(Context context) {
		ReminderStore store = ReminderStore.getInstance(context);
		store.open();
		Reminder next = null;
		for (Reminder reminder : store.getReminders()) {
			// Only type 0 counts. The comparison is strict, so with equal times the first one
			// read, which is the oldest added, stays.
			if (reminder.triggerType == 0 && (next == null || reminder.executionDate < next.executionDate))
				next = reminder;
		}
		store.close();

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ReminderReceiver.class);
		intent.setAction("com.tallatix.REMINDER_FIRE");
		// The alarm carries the notification, as NetworkStateReceiver's broadcast does.
		if (next != null)
			intent.putExtra("notification", next.getNotification().serialize());
		// Request code 0 with the same action and class yields the same PendingIntent every time,
		// so FLAG_UPDATE_CURRENT replaces its extras and set or cancel acts on the one alarm. A
		// time already past fires at once.
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (next == null)
			alarmManager.cancel(alarm);
		else
			alarmManager.set(AlarmManager.RTC_WAKEUP, next.executionDate, alarm);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.tallatix.REMINDER_FIRE".equals(intent.getAction())) {
			NotificationItem notification = NotificationItem.deserialize(intent.getStringExtra("notification"));
			ReminderStore store = ReminderStore.getInstance(context);
			store.open();
			// A reminder removed or cleared since its alarm was set is not shown.
			boolean pending = store.setFired(notification.getUniqueKey());
			store.close();
			if (pending) {
				notification.reminder = true;
				BackgroundService service = BackgroundService.getInstance();
				(service != null ? service.notificationHandler : new NotificationHandler()).handleNotification(context, notification);
			}
		}
		// Runs for every broadcast, including other actions, so after a fire the alarm moves on to
		// the next pending time reminder.
		schedule(context);
	}
}
