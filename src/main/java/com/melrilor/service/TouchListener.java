/*
 * Handles touches on the floating button through static state shared on FloatingVoiceService. A
 * press records where the finger and the window started. A move past touchSlop turns the gesture
 * into a drag that shifts windowParams and schedules a layout update. The release either schedules
 * the drag's end or toggles voice input.
 */
package com.melrilor.service;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melrilor.ui.components.VoiceInput;

/**
 * A move beyond the touch slop drags the window; a release without a drag starts voice input, or
 * stops it while it listens.
 */
final class TouchListener implements View.OnTouchListener {
	final FloatingVoiceService service;
	/** Set by a touch, cleared by each IdleTask run. */
	static volatile boolean touched = false;
	private float downX, downY;
	private int startX, startY;

	TouchListener(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This tells the next IdleTask run that the button was used, so it skips the fade.
			touched = true;
			downX = event.getRawX();
			downY = event.getRawY();
			startX = FloatingVoiceService.windowParams.x;
			startY = FloatingVoiceService.windowParams.y;
			FloatingVoiceService.dragging = false;
			v.clearAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// Offsets are measured from the press, not from the last move, so the window follows
			// the finger without drift. Example: a press at x 100, a window start of 40 and a move
			// to 130 put the window at 70.
			int dx = (int) (event.getRawX() - downX), dy = (int) (event.getRawY() - downY);
			// Once set, dragging stays true until the next press, so moving back inside the slop
			// still drags.
			if (Math.abs(dx) > FloatingVoiceService.touchSlop || Math.abs(dy) > FloatingVoiceService.touchSlop) {
				FloatingVoiceService.dragging = true;
			}
			if (FloatingVoiceService.dragging) {
				FloatingVoiceService.windowParams.x = startX + dx;
				FloatingVoiceService.windowParams.y = startY + dy;
				FloatingVoiceService.scheduleUpdate(service);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (FloatingVoiceService.dragging) {
				FloatingVoiceService.scheduleDragEnd(service);
			} else if (FloatingVoiceService.voiceInput != null && FloatingVoiceService.voiceInput.recognizer.isListening()) {
				FloatingVoiceService.stopVoiceRecognition();
			} else {
				// A new VoiceInput is made when none exists or the existing one reports to another
				// service instance.
				if (FloatingVoiceService.voiceInput == null || FloatingVoiceService.voiceInput.service != service) {
					FloatingVoiceService.voiceInput = new VoiceInput(service.getApplicationContext(), service);
				}
				FloatingVoiceService.voiceInput.start();
				service.ringView.setVisibility(ImageView.VISIBLE);
				service.ringView.startAnimation(service.pulseAnimation);
			}
			break;
		default:
			break;
		}
		// Returning true keeps the move and up events of this gesture coming here.
		return true;
	}
}
