package com.huohou.util;

import android.os.Build;
import android.view.View;

/**
 * Lets a screen's content reach under the status bar, where the platform allows it (KitKat on).
 */
public class StatusBarUtils {

	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static void applyTo(View decorView) {
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}
}
