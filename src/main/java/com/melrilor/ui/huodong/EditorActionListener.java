/*
 * Makes any editor action from the number field run the recharge button's click, whatever its
 * action id or key event.
 */
package com.melrilor.ui.huodong;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The keyboard's action key recharges, as the button does.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    final HuodongActivity activity;
    final EditText mobileEdit;
    final View rechargeButton;

    EditorActionListener(HuodongActivity activity, EditText mobileEdit, View rechargeButton) {
        this.activity = activity;
        this.mobileEdit = mobileEdit;
        this.rechargeButton = rechargeButton;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // performClick returns true when the button has a click listener, which tells the editor
        // the action was consumed.
        return rechargeButton.performClick();
    }
}
