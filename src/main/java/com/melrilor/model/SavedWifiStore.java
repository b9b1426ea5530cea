/*
 * Keeps one row per SSID in a SQLite table of the database "wifi.db", with the password and the
 * key-management text beside it. get reads a single row by exact SSID, and contains is get tested
 * for null. getAll lists every row sorted by SSID, save inserts or overwrites a row, and remove
 * deletes one. Each read opens a fresh cursor and closes it before returning.
 */
package com.melrilor.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrilor.model.items.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The passwords this app has saved for networks, by SSID.
 */
public class SavedWifiStore extends SQLiteOpenHelper {

	private static final String TABLE = "saved_wifi";

	public SavedWifiStore(Context context) {
		super(context, "wifi.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The SSID is the primary key, so a second save of the same SSID replaces its row instead
		// of adding one.
		db.execSQL("CREATE TABLE " + TABLE + " (ssid TEXT PRIMARY KEY, psk TEXT, keymgmt TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean contains(String ssid) {
		return get(ssid) != null;
	}

	public WifiInfo get(String ssid) {
		Cursor c = getReadableDatabase().query(TABLE, null, "ssid=?", new String[] {ssid}, null, null, null);
		try {
			// Columns are read by index in the order created above: 0 ssid, 1 psk, 2 keymgmt. The
			// result is null when no row matches.
			return c.moveToFirst() ? new WifiInfo(c.getString(0), c.getString(1), c.getString(2)) : null;
		} finally {
			c.close();
		}
	}

	public List<WifiInfo> getAll() {
		List<WifiInfo> all = new ArrayList<WifiInfo>();
		Cursor c = getReadableDatabase().query(TABLE, null, null, null, null, null, "ssid");
		while (c.moveToNext()) {
			all.add(new WifiInfo(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return all;
	}

	public void save(WifiInfo info) {
		ContentValues values = new ContentValues();
		values.put("ssid", info.ssid);
		values.put("psk", info.psk);
		values.put("keymgmt", info.keymgmt);
		// replace drops any row with the same SSID and inserts this one, so saving twice keeps the
		// last values.
		getWritableDatabase().replace(TABLE, null, values);
	}

	public void remove(String ssid) {
		getWritableDatabase().delete(TABLE, "ssid=?", new String[] {ssid});
	}
}
