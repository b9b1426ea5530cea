/*
 * Click handler that puts the recharge screen back to its form after an error. It empties the
 * error text, hides the error and loading views, shows the form again and gives the number field
 * focus, ready for another attempt.
 */
package com.melrilor.ui.huodong;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Returns from the recharge error to the form.
 */
final class BackClickListener implements View.OnClickListener {
    final HuodongActivity activity;
    final TextView errorText;
    final View layout;
    final View error;
    final View loading;
    final EditText mobileEdit;

    BackClickListener(HuodongActivity activity, TextView errorText, View layout, View error, View loading, EditText mobileEdit) {
        this.activity = activity;
        this.errorText = errorText;
        this.layout = layout;
        this.error = error;
        this.loading = loading;
        this.mobileEdit = mobileEdit;
    }

    @Override
    public void onClick(View v) {
        errorText.setText("");
        error.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        mobileEdit.requestFocus();
    }
}
