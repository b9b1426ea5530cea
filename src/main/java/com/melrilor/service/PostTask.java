/*
 * Takes an action and a phrase: it stops and hides the pulsing ring around the button, then, for
 * ACTION_SEARCH with a non-empty phrase, starts MainActivity with a web-search intent carrying the
 * phrase as its query. Any other action only ends the listening display.
 */
package com.melrilor.service;

import android.app.SearchManager;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.melrilor.ui.activities.MainActivity;
import com.melrilor.ui.components.VoiceInput;

/**
 * Ends the listening state; a recognised phrase is handed to the browser as a web search.
 */
final class PostTask implements Runnable {
	final FloatingVoiceService service;
	final int action;
	final String term;

	PostTask(FloatingVoiceService service, int action, String term) {
		this.service = service;
		this.action = action;
		this.term = term;
	}

	@Override
	public void run() {
		if (service.ringView != null) {
			service.ringView.clearAnimation();
			service.ringView.setVisibility(ImageView.GONE);
		}
		// An empty or null phrase is dropped even for ACTION_SEARCH, so no blank search opens.
		if (action == VoiceInput.ACTION_SEARCH && !TextUtils.isEmpty(term)) {
			Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
			intent.setClass(service, MainActivity.class);
			intent.putExtra(SearchManager.QUERY, term);
			// The service has no activity task of its own, so starting an activity from it needs
			// NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
	}
}
