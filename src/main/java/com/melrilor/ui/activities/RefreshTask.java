package com.melrilor.ui.activities;

import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrilor.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-reads the user info and the app's messages, which are kept newest first as a JSON array of
 * texts under MESSAGES_KEY in the default preferences.
 */
final class RefreshTask implements Runnable {
	static final String MESSAGES_KEY = "msgcenter_messages";
	final MsgCenterActivity activity;

	RefreshTask(MsgCenterActivity activity) {
		this.activity = activity;
	}

	static List<String> readMessages(Context context) {
		List<String> messages = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(PreferenceManager.getDefaultSharedPreferences(context)
					.getString(MESSAGES_KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				messages.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messages;
	}

	@Override
	public void run() {
		activity.refreshUserInfo();
		ListView listView = (ListView) activity.findViewById(R.id.mc_listView);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				readMessages(activity)));
	}
}
