package com.melrilor.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Message 200 asks for the floating button; it is shown while the voice window is enabled.
 */
final class FloatHandler extends Handler {
	final FloatingVoiceService service;

	FloatHandler(FloatingVoiceService service, Looper looper) {
		super(looper);
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 200 && FloatingVoiceService.voiceEnabled) {
			FloatingVoiceService.scheduleShow(service);
		}
	}
}
