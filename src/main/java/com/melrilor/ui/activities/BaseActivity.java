package com.melrilor.ui.activities;

import android.app.Activity;

/**
 * The screens' base: each names its page and its log tag.
 */
public class BaseActivity extends Activity {

	protected String getPageName() {
		return getClass().getSimpleName();
	}

	protected String getLogTag() {
		return getClass().getSimpleName();
	}
}
