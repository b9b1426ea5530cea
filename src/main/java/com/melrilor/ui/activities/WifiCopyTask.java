/*
 * Runs on a worker thread. It reads every network from the saved store, writes them as one JSON
 * array to the backup file, replacing its contents, and posts a copy success or failure runnable
 * to the activity's handler. MenuActionTask's sync reads the same file back through backupFile.
 */
package com.melrilor.ui.activities;

import com.melrilor.model.items.WifiInfo;
import com.melrilor.utils.StoragePaths;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Backups: copies the app's saved networks to BACKUP_FILE in the app's storage folder, as a JSON
 * array of {ssid, psk, keymgmt}.
 */
final class WifiCopyTask implements Runnable {
	static final String BACKUP_FILE = "wifi_backup.json";
	final MenuItemClickListener outerListener;

	WifiCopyTask(MenuItemClickListener outerListener) {
		this.outerListener = outerListener;
	}

	static File backupFile() {
		return new File(StoragePaths.getStorageDir(), BACKUP_FILE);
	}

	@Override
	public void run() {
		Runnable report;
		try {
			JSONArray array = new JSONArray();
			for (WifiInfo info : outerListener.activity.savedWifiStore.getAll()) {
				// A null psk drops that key from the object, so such a network is written with
				// ssid and keymgmt alone.
				array.put(new JSONObject().put("ssid", info.ssid).put("psk", info.psk).put("keymgmt", info.keymgmt));
			}
			OutputStream out = new FileOutputStream(backupFile());
			out.write(array.toString().getBytes("UTF-8"));
			out.close();
			report = new CopySuccessRunnable(this);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as an unwritable storage folder, is caught here, so the report
			// still reaches the handler.
			report = new CopyFailRunnable(this);
		}
		outerListener.activity.handler.post(report);
	}
}
