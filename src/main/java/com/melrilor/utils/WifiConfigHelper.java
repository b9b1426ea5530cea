package com.melrilor.utils;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

/**
 * Finds scan entries and system configurations by SSID (quotes ignored), and joins networks.
 */
public class WifiConfigHelper {

	private final WifiManager wifiManager;

	public WifiConfigHelper(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}

	private static String unquote(String ssid) {
		return ssid == null ? "" : ssid.replace("\"", "");
	}

	public ScanResult findScanResult(String ssid) {
		List<ScanResult> results = wifiManager.getScanResults();
		if (results != null && !TextUtils.isEmpty(ssid)) {
			for (ScanResult result : results) {
				if (ssid.equals(unquote(result.SSID))) return result;
			}
		}
		return null;
	}

	public WifiConfiguration findConfiguration(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null && !TextUtils.isEmpty(ssid)) {
			for (WifiConfiguration config : configs) {
				if (ssid.equals(unquote(config.SSID))) return config;
			}
		}
		return null;
	}

	/**
	 * Joins the network with the password, secured as its scan capabilities say. Returns the new
	 * configuration's id plus one on success, 0 when the system refuses it, and -1 when nothing is
	 * tried: no SSID, or a secured network without a password.
	 */
	public int connect(String ssid, String password, String capabilities) {
		String caps = capabilities == null ? "" : capabilities;
		boolean wep = caps.contains("WEP");
		boolean secured = wep || caps.contains("PSK") || caps.contains("EAP");
		if (TextUtils.isEmpty(ssid) || (secured && TextUtils.isEmpty(password))) return -1;
		WifiConfiguration old = findConfiguration(ssid);
		if (old != null) wifiManager.removeNetwork(old.networkId);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if (!secured) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (wep) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
		} else {
			config.preSharedKey = "\"" + password + "\"";
		}
		int netId = wifiManager.addNetwork(config);
		if (netId < 0 || !wifiManager.enableNetwork(netId, true)) return 0;
		wifiManager.saveConfiguration();
		return netId + 1;
	}
}
