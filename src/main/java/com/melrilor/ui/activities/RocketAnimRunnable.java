package com.melrilor.ui.activities;

import android.view.View;

/**
 * Runs on its own thread and has the rocket slide in on the main handler once the first page has
 * had its first frame.
 */
final class RocketAnimRunnable implements Runnable {
	final WhatNewActivity activity;
	final View rocketView;

	RocketAnimRunnable(WhatNewActivity activity, View rocketView) {
		this.activity = activity;
		this.rocketView = rocketView;
	}

	@Override
	public void run() {
		activity.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.startRocketAnim(rocketView);
			}
		}, 100);
	}
}
