package com.melrilor.ui.huodong;

import android.view.View;

/**
 * Tapping the number field makes room for the keyboard: the banner collapses.
 */
final class MobileClickListener implements View.OnClickListener {
    final HuodongActivity activity;

    MobileClickListener(HuodongActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        HuodongActivity.setCollapsed(activity.banner, true);
        v.requestFocus();
        activity.showSoftInput();
    }
}
