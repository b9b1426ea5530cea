/*
 * Checks the typed number on the main thread, then asks the portal for the credit on a worker
 * thread and turns the reply into step or error messages. The worker changes no views itself: each
 * change goes through the activity's sendDelayedMessage, with the what and arg1 values that
 * StepHandler reads. The local check and the reply handling both end in showError.
 */
package com.melrilor.ui.huodong;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melrilor.utils.AppUtils;
import com.melrilor.utils.HttpUtil;

/**
 * Sends the mobile number to the portal for free credit. The portal answers "ok", or "invalid",
 * "refused" or "end"; no answer is a network error. Success moves to step 2.
 */
final class RechargeClickListener implements View.OnClickListener {
    static final String RECHARGE_URL = "http://m.portal.example/huodong/recharge";
    final HuodongActivity activity;
    final View layout;
    final View loading;
    final EditText mobileEdit;
    final TextView errorText;
    final View error;

    RechargeClickListener(HuodongActivity activity, View layout, View loading, EditText mobileEdit, TextView errorText, View error) {
        this.activity = activity;
        this.layout = layout;
        this.loading = loading;
        this.mobileEdit = mobileEdit;
        this.errorText = errorText;
        this.error = error;
    }

    /**
     * Message 6 puts error string number index into errorText. The three message 2s hide loading
     * and the form and show the error view, all after the same delay.
     */
    private void showError(int index, int delay) {
        activity.sendDelayedMessage(6, errorText, HuodongActivity.errorStrings[index], delay);
        activity.sendDelayedMessage(2, loading, 0, delay);
        activity.sendDelayedMessage(2, layout, 0, delay);
        activity.sendDelayedMessage(2, error, 1, delay);
    }

    @Override
    public void onClick(View v) {
        activity.hideSoftInput();
        final String mobile = mobileEdit.getText().toString().trim();
        // The number must be 11 digits, starting with 1 and then 3 to 9. For example, 13912345678
        // passes, while 12812345678 fails and shows error 0 without any request.
        if (!mobile.matches("1[3-9]\\d{9}")) {
            showError(0, 0);
            return;
        }
        activity.mobileNumber = mobile;
        layout.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // useCaches is false, so a repeated request is never answered from a cache.
                String answer = HttpUtil.getContent(RECHARGE_URL + "?mobile=" + mobile
                        + "&amount=" + AppUtils.getRechargeAmount(), false);
                answer = answer == null ? null : answer.trim();
                if ("ok".equals(answer)) {
                    activity.sendDelayedMessage(2, loading, 0, 0);
                    activity.sendDelayedMessage(1, null, 2, 0);
                } else {
                    // No reply gives 1, invalid gives 0, end gives 3, and any other reply, refused
                    // included, gives 2.
                    showError(answer == null ? 1 : "invalid".equals(answer) ? 0 : "end".equals(answer) ? 3 : 2, 0);
                }
            }
        }).start();
    }
}
