package com.melrilor.ui.activities;

import android.widget.Toast;

import com.melrilor.R;

/**
 * Shows the copy-failure toast using the activity from the task's listener.
 */
final class CopyFailRunnable implements Runnable {
  final WifiCopyTask runner;

  CopyFailRunnable(WifiCopyTask run) {
    this.runner = run;
  }

  @Override
  public final void run() {
    Toast.makeText(this.runner.outerListener.activity, R.string.wifi_copy_fail, Toast.LENGTH_SHORT)
            .show();
  }
}
