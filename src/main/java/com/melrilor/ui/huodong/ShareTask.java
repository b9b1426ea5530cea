/*
 * Runnable that holds a user name and a view and, when run, passes both to the activity's share
 * method; it adds no logic of its own.
 */
package com.melrilor.ui.huodong;

import android.view.View;

/**
 * Runs the share off the main thread.
 */
final class ShareTask implements Runnable {
    final HuodongActivity activity;
    final String userName;
    final View view;

    ShareTask(HuodongActivity activity, String userName, View view) {
        this.activity = activity;
        this.userName = userName;
        this.view = view;
    }

    @Override
    public void run() {
        activity.share(userName, view);
    }
}
