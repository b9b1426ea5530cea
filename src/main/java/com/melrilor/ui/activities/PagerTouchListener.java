package com.melrilor.ui.activities;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A swipe towards a next page while the last page shows closes the guide. The pager still gets
 * every event.
 */
final class PagerTouchListener implements View.OnTouchListener {
	final WhatNewActivity activity;
	private float downX;

	PagerTouchListener(WhatNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			boolean last = activity.viewPager.getCurrentItem() == activity.viewPager.getAdapter().getCount() - 1;
			if (last && downX - event.getX() > ViewConfiguration.get(activity).getScaledTouchSlop()) {
				activity.finish();
			}
			break;
		default:
			break;
		}
		return false;
	}
}
