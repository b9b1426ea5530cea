package com.melrilor.service;

import android.view.View;

/**
 * Adds the overlay if it is not added yet and shows the button at full opacity.
 */
final class ShowRunnable implements Runnable {
	final FloatingVoiceService service;

	ShowRunnable(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (!FloatingVoiceService.voiceEnabled || FloatingVoiceService.overlayContainer == null) return;
		service.addFloatView();
		FloatingVoiceService.overlayContainer.setVisibility(View.VISIBLE);
		if (service.buttonLayout != null) service.buttonLayout.clearAnimation();
	}
}
