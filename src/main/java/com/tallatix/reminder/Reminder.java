/*
 * Holds one stored reminder as ReminderStore reads or builds it. ReminderStore fills the
 * package-private fields directly, and ReminderReceiver reads executionDate and triggerType to
 * pick the next alarm.
 */
package com.tallatix.reminder;

import com.tallatix.NotificationItem;

/**
 * One row of the reminders table: the notification to show again and what brings it back. Trigger
 * type 0 fires at executionDate; type 1 on Wi-Fi, where the value is the SSID to connect to, or
 * "out" for leaving Wi-Fi.
 */
public class Reminder {

	NotificationItem notification;
	long executionDate;
	int triggerType;
	String triggerValue;

	public NotificationItem getNotification() {
		return notification;
	}

	/**
	 * The notification marked as a reminder, so that its banner shows reminderInfo and dismissing
	 * it removes the reminder from the store.
	 */
	public NotificationItem toNotificationItem() {
		// Sets the flag on the held object and returns that same object, so this Reminder's own
		// notification is changed too.
		notification.reminder = true;
		return notification;
	}

	public int getTriggerType() {
		return triggerType;
	}

	public String getTriggerValue() {
		return triggerValue;
	}
}
