package com.melrilor.ui.activities;

import android.widget.Toast;

import com.melrilor.R;

/**
 * Shows the generic success toast using the activity from the task's listener.
 */
final class CommonsSuccessRunnable implements Runnable {
  final MenuActionTask runner;

  CommonsSuccessRunnable(MenuActionTask run) {
    this.runner = run;
  }

  @Override
  public final void run() {
    Toast.makeText(runner.outerListener.activity
        , R.string.Commons_Success, Toast.LENGTH_SHORT)
            .show();
  }
}
