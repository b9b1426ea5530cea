/*
 * Visibility helpers that ignore a null view and call setVisibility only when the state would
 * change.
 */
package com.melrilor.utils;

import android.view.View;

public class ViewUtil {

	public static void show(View view) {
		if (view != null && view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
	}

	public static void hide(View view) {
		if (view != null && view.getVisibility() != View.GONE) view.setVisibility(View.GONE);
	}
}
