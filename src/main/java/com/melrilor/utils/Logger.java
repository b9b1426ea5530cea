/*
 * Thin wrappers over android.util.Log; exceptions are logged at error level with their stack
 * trace.
 */
package com.melrilor.utils;

import android.util.Log;

public class Logger {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logException(Throwable e) {
		Log.e("Logger", e.toString(), e);
	}
}
