package com.melrilor.service;

/**
 * Ends a drag: keeps the window's position for the next start.
 */
final class DragEndRunnable implements Runnable {
	final FloatingVoiceService service;

	DragEndRunnable(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		FloatingVoiceService.dragging = false;
		service.getPrefs().edit()
				.putInt("HD_TWC_FLOAT_X", FloatingVoiceService.windowParams.x)
				.putInt("HD_TWC_FLOAT_Y", FloatingVoiceService.windowParams.y)
				.apply();
	}
}
