/*
 * Formats millisecond timestamps for display using the device locale and the user's 12/24-hour
 * setting. Each method builds a Calendar in the default time zone and formats one field, a time or
 * a date. getTimeString and getTimeOrDateString treat 0 as no time and return an empty string.
 */
package com.tallatix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	public static String getTodayDateString(Context context) {
		Date date = new Date();
		long currentTime = date.getTime();
		return getDateString(context, currentTime);
	}

	public static String getAmPm(Context context, long time) {
		final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
		return DateFormat.format("a", cal).toString();
	}

	/**
	 * Follows the 24-hour setting: 15:07 gives "15" when it is on and "03" when it is off.
	 */
	public static String getHourString(Context context, long time) {
		final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
		CharSequence s;
		if (DateFormat.is24HourFormat(context)) {
			s = DateFormat.format("HH", cal);
		} else {
			s = DateFormat.format("hh", cal);
		}
		return s.toString();
	}

	public static boolean use12HourFormat(Context context) {
		return !DateFormat.is24HourFormat(context);
	}

	/**
	 * From API 18 the locale decides the order and separators for weekday, day and month; older
	 * versions use the fixed pattern of weekday, then month/day.
	 */
	public static String getDateString(Context context, long time) {
		final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			dateFormat = new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE dd MM"));
		} else {
			dateFormat = new SimpleDateFormat("EEE, MM/dd");
		}
		return dateFormat.format(cal.getTime());
	}

	public static String getMinuteString(Context context, long time) {
		final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
		return DateFormat.format("mm", cal).toString();
	}

	public static String getTimeString(Context context, long time) {
		if (time == 0) {
			return "";
		} else {
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			return DateFormat.getTimeFormat(context).format(cal.getTime()).toString();
		}
	}

	public static String getTimeOrDateString(Context context, long time) {
		if (time == 0) {
			return "";
		} else {
			final Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(time);
			Calendar currentTime = Calendar.getInstance();
			currentTime.setTime(new Date());
			// Formatted as a time first and replaced when the day differs. Both day of year and
			// year must match, so the same calendar day in another year does not count as today.
			CharSequence format = DateFormat.getTimeFormat(context).format(cal.getTime());
			// Any other day than today shows the locale's short date instead of the time.
			if (cal.get(Calendar.DAY_OF_YEAR) != currentTime.get(Calendar.DAY_OF_YEAR)
					|| cal.get(Calendar.YEAR) != currentTime.get(Calendar.YEAR)) {
				format = DateFormat.getDateFormat(context).format(time);
			}
			return format.toString();
		}
	}
}
