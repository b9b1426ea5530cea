package com.melrilor.ui.activities;

import android.widget.Toast;

import com.melrilor.R;

/**
 * Shows the copy-success toast using the activity from the task's listener; 0 is LENGTH_SHORT.
 */
final class CopySuccessRunnable implements Runnable {
  final WifiCopyTask runner;

  CopySuccessRunnable(WifiCopyTask run) {
    this.runner = run;
  }

  @Override
  public final void run() {
    Toast.makeText(this.runner.outerListener.activity, R.string.wifi_copy_success, 0)
            .show();
  }
}
