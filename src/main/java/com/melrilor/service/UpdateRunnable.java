package com.melrilor.service;

/**
 * Moves the added overlay to the position held in windowParams.
 */
final class UpdateRunnable implements Runnable {
	final FloatingVoiceService service;

	UpdateRunnable(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (FloatingVoiceService.viewAdded) {
			FloatingVoiceService.windowManager.updateViewLayout(FloatingVoiceService.overlayContainer,
					FloatingVoiceService.windowParams);
		}
	}
}
