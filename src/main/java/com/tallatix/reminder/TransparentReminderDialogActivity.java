/*
 * Reads the intent extras, builds a ReminderSetView for the notification, and either shows it as
 * the content or goes straight to the pickers. Every path ends in finish: the view's close
 * listener after a reminder is stored, or cancelling either picker. The pickers are chained: a
 * choice in the date dialog opens the time dialog, and a choice there stores a type 0 reminder
 * through the same view.
 */
package com.tallatix.reminder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.tallatix.NotificationItem;
import com.tallatix.R;

import java.util.Calendar;

/**
 * A dialog over whatever is on screen for setting a reminder on a notification. Extras:
 * "notification" (NotificationItem.serialize()), "edit" (a reminder set before is changed),
 * "custom_date" (open the date and time pickers at once).
 */
public class TransparentReminderDialogActivity extends Activity {

	private ReminderSetView reminderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getBooleanExtra("edit", false) ? R.string.reminder_edit : R.string.reminder_add);

		// The view is built even in custom date mode, because the time picker stores its reminder
		// through it and the view's close listener finishes the activity.
		reminderView = new ReminderSetView(this);
		reminderView.setNotification(NotificationItem.deserialize(getIntent().getStringExtra("notification")));
		reminderView.setOnCloseListener(new ReminderSetView.OnCloseListener() {
			@Override
			public void onClose() {
				finish();
			}
		});
		reminderView.setOnCustomDateListener(new ReminderSetView.OnCustomDateListener() {
			@Override
			public void onCustomDate() {
				pickDate();
			}
		});

		if (getIntent().getBooleanExtra("custom_date", false)) {
			pickDate();
		} else {
			// Only list mode sets content; with custom_date the pickers show over an empty window.
			setContentView(reminderView);
		}
	}

	private void pickDate() {
		// Starts at the present moment, so both pickers open on today and the current time.
		final Calendar calendar = Calendar.getInstance();
		final DialogInterface.OnCancelListener finishOnCancel = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		};
		DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are 0-based, like Calendar's, so they pass through unchanged.
				// The time of day stays the current one until the time dialog sets it.
				calendar.set(year, month, day);
				TimePickerDialog timeDialog = new TimePickerDialog(TransparentReminderDialogActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// For example, picking 5 March and then 9:30 gives 5 March 09:30:00 in the
						// device's time zone.
						calendar.set(Calendar.SECOND, 0);
						reminderView.setReminder(0, calendar.getTimeInMillis(), null);
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(TransparentReminderDialogActivity.this));
				// Cancelling either dialog finishes the activity; making a choice never reaches
				// this listener.
				timeDialog.setOnCancelListener(finishOnCancel);
				timeDialog.show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setOnCancelListener(finishOnCancel);
		dateDialog.show();
	}
}
