/*
 * Tracks the guide's pager: on each page selection, the selected page's dot gets the page_now
 * image and the other two dots get the plain page image. Only positions 0 to 2 have dots; at any
 * other position all three show page. Scroll events are ignored.
 */
package com.melrilor.ui.activities;

import android.support.v4.view.ViewPager;

import com.melrilor.R;

/**
 * Moves the selected dot to the page shown.
 */
final class WhatsNewPageListener implements ViewPager.OnPageChangeListener {
	final WhatNewActivity activity;

	WhatsNewPageListener(WhatNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		activity.page0Dot.setImageResource(position == 0 ? R.drawable.page_now : R.drawable.page);
		activity.page1Dot.setImageResource(position == 1 ? R.drawable.page_now : R.drawable.page);
		activity.page2Dot.setImageResource(position == 2 ? R.drawable.page_now : R.drawable.page);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
