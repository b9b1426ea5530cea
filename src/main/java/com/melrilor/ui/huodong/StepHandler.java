package com.melrilor.ui.huodong;

import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

/**
 * The promotion's UI messages: 1 shows step arg1 (kept as the step this device has reached and
 * reported to the outside handler), 2 shows (arg1 1) or hides (0) the view in obj, 6 and 9 put the
 * error text arg1 into the TextView obj, 8 ends the running state.
 */
final class StepHandler extends Handler {
    static final String STEP_KEY = "HD_STEP";
    final HuodongActivity activity;

    StepHandler(HuodongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.showStep(msg.arg1);
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(STEP_KEY, msg.arg1).apply();
                HuodongActivity.sendStepMessage(msg.arg1);
                break;
            case 2:
                ((View) msg.obj).setVisibility(msg.arg1 == 1 ? View.VISIBLE : View.GONE);
                break;
            case 6:
            case 9:
                ((TextView) msg.obj).setText(msg.arg1);
                break;
            case 8:
                activity.hideRunning();
                activity.busy = false;
                break;
            default:
                break;
        }
    }
}
