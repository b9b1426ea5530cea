package com.melrilor.ui.huodong;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Shares the promotion from its target button, with the running animation; the screen stays busy,
 * and further taps are kept out, until message 8 ends the share.
 */
class WxMomentsShareListener implements View.OnClickListener {
    final HuodongActivity activity;
    final View view;

    WxMomentsShareListener(HuodongActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (activity.busy) return;
        if (activity.runningAnimation == null) {
            activity.runningAnimation = new RotateAnimation(0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            activity.runningAnimation.setDuration(1000);
            activity.runningAnimation.setRepeatCount(Animation.INFINITE);
            activity.runningAnimation.setInterpolator(new LinearInterpolator());
        }
        activity.showRunning();
        activity.startShare(view);
        activity.markBusy();
    }
}
