/*
 * Removes the stored message array from the default preferences, then runs a RefreshTask at once
 * on this thread. Because apply updates the in-memory preferences straight away, the refresh reads
 * the missing key as "[]" and shows an empty list.
 */
package com.melrilor.ui.activities;

import android.preference.PreferenceManager;
import android.view.View;

/**
 * Empties the app's messages and the list.
 */
final class ClearClickListener implements View.OnClickListener {
	final MsgCenterActivity activity;

	ClearClickListener(MsgCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.remove(RefreshTask.MESSAGES_KEY).apply();
		new RefreshTask(activity).run();
	}
}
