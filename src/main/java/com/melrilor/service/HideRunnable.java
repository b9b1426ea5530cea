package com.melrilor.service;

import android.view.View;

/**
 * Hides the overlay while another app is on top; ShowRunnable brings it back.
 */
final class HideRunnable implements Runnable {
	final FloatingVoiceService service;

	HideRunnable(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (FloatingVoiceService.overlayContainer != null) {
			FloatingVoiceService.overlayContainer.setVisibility(View.GONE);
		}
	}
}
