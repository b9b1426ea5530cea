package com.melrilor.ui.activities;

import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/**
 * The Wi-Fi menu's rows: 0 refresh, 1 backups, 2 sync, 3 add new network. Each runs off the main
 * thread and reports with a toast.
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final WifiActivity activity;
	final PopupWindow popup;

	MenuItemClickListener(WifiActivity activity, PopupWindow popup) {
		this.activity = activity;
		this.popup = popup;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		popup.dismiss();
		new Thread(position == 1 ? new WifiCopyTask(this) : new MenuActionTask(this, position)).start();
	}
}
