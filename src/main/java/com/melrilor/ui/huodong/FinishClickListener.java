/*
 * Click handler that closes the promotion screen by finishing the activity it was built with.
 */
package com.melrilor.ui.huodong;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final HuodongActivity activity;

    FinishClickListener(HuodongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
