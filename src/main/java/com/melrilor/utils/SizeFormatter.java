package com.melrilor.utils;

import java.util.Locale;

public class SizeFormatter {

	private static final String[] UNITS = {"B", "K", "M", "G"};

	/**
	 * A byte count with one decimal in the largest unit it reaches: 55296 gives "54.0K".
	 */
	public static String format(float bytes) {
		int unit = 0;
		while (bytes >= 1024 && unit < UNITS.length - 1) {
			bytes /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", bytes, UNITS[unit]);
	}
}
