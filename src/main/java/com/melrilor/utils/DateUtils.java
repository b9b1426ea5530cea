package com.melrilor.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Formats a time given in seconds since the epoch with the given pattern, in local time.
	 */
	public static String formatTimestamp(long seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
	}

	/**
	 * True when the time, in milliseconds, falls before today's local midnight.
	 */
	public static boolean isBeforeToday(long millis) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return millis < today.getTimeInMillis();
	}
}
