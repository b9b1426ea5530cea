package com.melrilor.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.melrilor.model.items.UserInfoItem;

/**
 * The browser's main screen, holding only what the other screens use: the running instance and the
 * user's info. It accepts an intent with data (a page or a phrase to open).
 */
public class MainActivity extends Activity {

	public static MainActivity instance = null;
	public static UserInfoItem userInfo = new UserInfoItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
}
