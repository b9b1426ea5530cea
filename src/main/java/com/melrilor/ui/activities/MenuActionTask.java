/*
 * Runs one Wi-Fi menu action on a worker thread, then posts a success or failure runnable to the
 * activity's handler. Refresh reports what startScan returns. Sync reads the backup file written
 * by WifiCopyTask, parses it as a JSON array and saves each entry whose SSID is not stored yet, so
 * networks already saved keep their values. Any other action opens the system Wi-Fi settings. Any
 * exception, including a missing file or bad JSON, ends as failure.
 */
package com.melrilor.ui.activities;

import android.content.Intent;
import android.provider.Settings;

import com.melrilor.model.items.WifiInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Refresh (0) rescans; sync (2) brings the backup's networks that are not saved yet back into the
 * saved store and rescans, so the lists are built again; add new network (3) opens the system's
 * Wi-Fi settings.
 */
final class MenuActionTask implements Runnable {
	final MenuItemClickListener outerListener;
	final int action;

	MenuActionTask(MenuItemClickListener outerListener, int action) {
		this.outerListener = outerListener;
		this.action = action;
	}

	/**
	 * The whole file is read into memory before parsing; a missing file throws here, and the
	 * action reports failure.
	 */
	private void sync() throws Exception {
		InputStream in = new FileInputStream(WifiCopyTask.backupFile());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		in.close();
		JSONArray array = new JSONArray(bytes.toString("UTF-8"));
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			String ssid = o.getString("ssid");
			if (!outerListener.activity.savedWifiStore.contains(ssid)) {
				// WifiCopyTask's put with a null psk drops the key, so such entries come back with
				// a null psk. A missing keymgmt becomes an empty string.
				outerListener.activity.savedWifiStore.save(new WifiInfo(ssid, o.optString("psk", null), o.optString("keymgmt", "")));
			}
		}
	}

	@Override
	public void run() {
		WifiActivity activity = outerListener.activity;
		boolean ok;
		try {
			switch (action) {
			case 0:
				ok = activity.wifiManager.startScan();
				break;
			case 2:
				sync();
				// The scan's own result is ignored here: sync counts as done once the saving
				// succeeded.
				activity.wifiManager.startScan();
				ok = true;
				break;
			default:
				activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				ok = true;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		activity.handler.post(ok ? new CommonsSuccessRunnable(this) : new CommonsFailRunnable(this));
	}
}
