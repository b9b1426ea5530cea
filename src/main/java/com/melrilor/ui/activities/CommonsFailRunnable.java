package com.melrilor.ui.activities;

import android.widget.Toast;

import com.melrilor.R;

/**
 * Shows the generic failure toast using the activity from the task's listener.
 */
final class CommonsFailRunnable implements Runnable {
  final MenuActionTask runner;

  CommonsFailRunnable(MenuActionTask run) {
    this.runner = run;
  }

  @Override
  public final void run() {
    Toast.makeText(runner.outerListener.activity, R.string.Commons_Fail, Toast.LENGTH_SHORT).show();
  }
}
