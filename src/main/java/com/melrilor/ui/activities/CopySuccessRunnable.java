package com.melrilor.ui.activities;

import android.widget.Toast;

import com.melrilor.R;

/**
 * Shows the copy-success toast using the activity from the task's listener.
 */
final class CopySuccessRunnable implements Runnable {
  final WifiCopyTask runner;

  CopySuccessRunnable(WifiCopyTask run) {
    this.runner = run;
  }

  @Override
  public final void run() {
    Toast.makeText(this.runner.outerListener.activity, R.string.wifi_copy_success, Toast.LENGTH_SHORT)
            .show();
  }
}
