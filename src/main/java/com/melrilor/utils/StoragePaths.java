package com.melrilor.utils;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

	/**
	 * The app's folder on the shared storage; it is made on first use.
	 */
	public static File getStorageDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "melrilor");
		dir.mkdirs();
		return dir;
	}
}
