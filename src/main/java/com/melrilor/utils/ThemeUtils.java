package com.melrilor.utils;

import android.view.View;

/**
 * The browser's window theme: its screens run without a title bar, and full-screen ones hide the
 * status bar.
 */
public class ThemeUtils {

	private static final boolean NO_TITLE = true;
	private static final boolean FULL_SCREEN = true;

	public static boolean isNoTitle() {
		return NO_TITLE;
	}

	public static boolean isFullScreen() {
		return FULL_SCREEN;
	}

	/**
	 * Lays the content out as if the status bar were hidden, so a screen keeps its size when it is.
	 */
	public static void applyDecorView(View decorView) {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
	}

	public static void applyFullScreen(View decorView) {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
}
