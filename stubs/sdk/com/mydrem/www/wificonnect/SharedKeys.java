/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The SDK's key-sharing service is not here: the keys it would know are read from the properties
 * file (SSID=key, UTF-8) named by the system property "mydrem.shared.keys". No file, no keys.
 */
public final class SharedKeys {

	public static String lookup(String ssid) {
		String path = System.getProperty("mydrem.shared.keys");
		if (path == null || ssid == null) return null;
		Properties keys = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
			keys.load(in);
		} catch (Exception e) {
			return null;
		}
		return keys.getProperty(ssid);
	}
}
