package com.melrilor.service;

import android.view.View;

import java.util.List;
import java.util.TimerTask;

/**
 * Runs on the timer: with a home screen or this app on top, a hidden button is shown and a shown
 * one, left alone since the last run, fades; with any other app on top the button is hidden.
 */
final class IdleTask extends TimerTask {
	final FloatingVoiceService service;

	IdleTask(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		boolean touched = TouchListener.touched;
		TouchListener.touched = false;
		boolean top = service.isTopActivity(service.getPackageName());
		List<String> names = service.packageNames;
		if (names != null) {
			for (String name : names) {
				top = top || service.isTopActivity(name);
			}
		}
		if (!top) {
			service.handler.post(service.hideRunnable);
		} else if (FloatingVoiceService.overlayContainer != null
				&& FloatingVoiceService.overlayContainer.getVisibility() == View.VISIBLE) {
			if (!touched) FloatingVoiceService.scheduleFade(service);
		} else {
			FloatingVoiceService.scheduleShow(service);
		}
	}
}
