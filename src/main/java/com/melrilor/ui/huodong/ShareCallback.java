package com.melrilor.ui.huodong;

import android.view.View;

import com.melrilor.R;
import com.melrilor.share.ShareHelper;

/**
 * A completed share moves to step 3; a failed one shows the share error.
 */
final class ShareCallback implements ShareHelper.Callback {
    final HuodongActivity activity;
    final View view;

    ShareCallback(HuodongActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onComplete() {
        activity.sendDelayedMessage(1, null, 3, 0);
    }

    @Override
    public void onError() {
        activity.showShareError(R.string.hd_share_error);
    }
}
