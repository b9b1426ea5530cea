package com.melrilor;

import android.app.Application;

/**
 * The browser's application; keeps itself as a static instance from onCreate on.
 */
public class HHApp extends Application {

	private static HHApp instance = null;

	public static HHApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
