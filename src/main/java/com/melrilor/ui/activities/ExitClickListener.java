/*
 * Closes the message-centre screen on a click by finishing the activity.
 */
package com.melrilor.ui.activities;

import android.view.View;

final class ExitClickListener implements View.OnClickListener {
	final MsgCenterActivity activity;

	ExitClickListener(MsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
