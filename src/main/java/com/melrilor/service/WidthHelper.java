package com.melrilor.service;

import android.view.WindowManager;

final class WidthHelper {
	final FloatingVoiceService service;
	final WindowManager windowManager;

	WidthHelper(FloatingVoiceService service, WindowManager windowManager) {
		this.service = service;
		this.windowManager = windowManager;
	}
}
