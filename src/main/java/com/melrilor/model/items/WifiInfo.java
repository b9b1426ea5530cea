package com.melrilor.model.items;

/**
 * A network as the Wi-Fi screen lists it.
 */
public class WifiInfo {
	public String ssid;
	/** The password saved for it, or null. */
	public String psk;
	/** Its scan capabilities, e.g. "[WPA2-PSK-CCMP][ESS]". */
	public String keymgmt;
	/** The key it can be joined with without typing: the saved password, or null. */
	public String singkey;
	/** Raw RSSI in dBm. */
	public int level;

	public WifiInfo(String ssid, String psk, String keymgmt) {
		this(ssid, psk, keymgmt, 0);
	}

	public WifiInfo(String ssid, String keymgmt, int level) {
		this(ssid, null, keymgmt, level);
	}

	public WifiInfo(String ssid, String psk, String keymgmt, int level) {
		this.ssid = ssid;
		this.psk = psk;
		this.singkey = psk;
		this.keymgmt = keymgmt;
		this.level = level;
	}

	public String getSsid() {
		return ssid;
	}
}
