package com.melrilor.ui.activities;

import android.view.View;

/**
 * "Start now" on the last page closes the guide.
 */
final class NowButtonListener implements View.OnClickListener {
	final WhatNewActivity activity;

	NowButtonListener(WhatNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
