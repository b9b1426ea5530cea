package com.melrilor.ui.activities;

import android.os.Handler;
import android.os.Looper;

/**
 * The message centre's main-thread handler, on which its refresh runs.
 */
final class MsgCenterHandler extends Handler {
	final MsgCenterActivity activity;

	MsgCenterHandler(MsgCenterActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}
}
