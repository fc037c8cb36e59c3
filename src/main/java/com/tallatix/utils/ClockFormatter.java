/*
 * Static helpers that turn a time in milliseconds, or the current time, into clock and date
 * strings through Android's DateFormat. Only the hour depends on the device's 24-hour setting;
 * minutes, AM/PM and the dates use fixed patterns.
 */
package com.tallatix.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Texts of the older lock screen clocks, following the device's 12/24-hour setting.
 */
public class ClockFormatter {

	public static boolean is24Hour(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public static boolean usesAmPm(Context context) {
		return !is24Hour(context);
	}

	public static String formatHour(Context context, long time) {
		// In 24-hour mode the hour is zero-padded ("HH", giving 09). In 12-hour mode it is not
		// ("h", giving 9 for both 9:00 and 21:00).
		return DateFormat.format(is24Hour(context) ? "HH" : "h", time).toString();
	}

	public static String formatMinute(long time) {
		return DateFormat.format("mm", time).toString();
	}

	public static String formatTime(Context context, long time) {
		// Example: 21:05 gives "21:05" in 24-hour mode and "9:05" in 12-hour mode. formatAmPm
		// supplies the AM/PM marker separately.
		return formatHour(context, time) + ":" + formatMinute(time);
	}

	public static String formatAmPm(long time) {
		return DateFormat.format("a", time).toString();
	}

	public static String formatDate(Context context) {
		// Formats the current moment rather than a passed time: weekday, full month name and day
		// of month.
		return DateFormat.format("EEEE, MMMM d", new Date()).toString();
	}

	public static String formatDate(long time) {
		return DateFormat.format("MMMM d", time).toString();
	}

	public static String formatDay(Context context) {
		return DateFormat.format("EEEE", new Date()).toString();
	}
}
