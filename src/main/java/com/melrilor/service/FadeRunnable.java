package com.melrilor.service;

import android.view.animation.AlphaAnimation;

/**
 * Fades the button that was left alone; ShowRunnable or a touch brings it back.
 */
final class FadeRunnable implements Runnable {
	final FloatingVoiceService service;

	FadeRunnable(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		if (service.buttonLayout == null || FloatingVoiceService.dragging) return;
		if (service.idleAnimation == null) {
			service.idleAnimation = new AlphaAnimation(1f, 0.3f);
			service.idleAnimation.setDuration(500);
			service.idleAnimation.setFillAfter(true);
		}
		service.buttonLayout.startAnimation(service.idleAnimation);
	}
}
