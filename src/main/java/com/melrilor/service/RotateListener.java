/*
 * Listens to the title's spin animation. When the spin ends it clears the animation from the title
 * view; start and repeat do nothing.
 */
package com.melrilor.service;

import android.view.animation.Animation;

/**
 * Leaves the title at rest once its spin ends.
 */
final class RotateListener implements Animation.AnimationListener {
	final FloatingVoiceService service;

	RotateListener(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// titleView can be null here; then nothing is cleared.
		if (service.titleView != null) service.titleView.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
