package com.melrilor.ui.huodong;

import android.preference.PreferenceManager;

/**
 * Shows the step this device has reached; a new one starts at step 1.
 */
final class StepLoadTask implements Runnable {
    final HuodongActivity activity;

    StepLoadTask(HuodongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int step = PreferenceManager.getDefaultSharedPreferences(activity).getInt(StepHandler.STEP_KEY, 1);
        activity.sendDelayedMessage(1, null, step, 0);
    }
}
