package com.melrilor.service;

import android.view.WindowManager;

final class DisplayHelper {
	final FloatingVoiceService service;
	final WindowManager windowManager;

	DisplayHelper(FloatingVoiceService service, WindowManager windowManager) {
		this.service = service;
		this.windowManager = windowManager;
	}
}
