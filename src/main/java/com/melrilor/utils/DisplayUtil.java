package com.melrilor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.Window;

import com.melrilor.service.FloatingVoiceService;

public class DisplayUtil {

	/**
	 * Applies the browser's full-screen theme to a screen's window, when it is on.
	 */
	public static void setupWindow(Window window) {
		if (ThemeUtils.isFullScreen()) {
			ThemeUtils.applyFullScreen(window.getDecorView());
		}
	}

	/**
	 * -1 no active network, 0 other, 1 mobile, 2 Wi-Fi, 3 Bluetooth.
	 */
	public static int getNetworkType(Context context) {
		return FloatingVoiceService.getNetworkType(context);
	}

	public static int dipToPx(float dip) {
		return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
