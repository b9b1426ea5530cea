/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wificonnect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.mydrem.www.wificonnect.AccessPoint;
import com.mydrem.www.wificonnect.SharedKeys;
import com.mydrem.www.wificonnect.WiFiSdkManager;
import com.mydrem.www.wificonnect.callback.WiFiOccupyCallback;
import com.mydrem.www.wificonnect.wificonnect.callback.IWiFiConnectCallback;
import com.mydrem.www.wificonnect.wificonnect.model.CodeMsgEntity;

/**
 * Joins a secured network with the key that the sharing service knows, or else through the
 * system's configuration of it, through the WifiManager, and reports to the connect callbacks
 * registered with WiFiSdkManager.
 */
public class WiFiConnectManager {
	private static final WiFiConnectManager INSTANCE = new WiFiConnectManager();
	private WiFiOccupyCallback occupyCallback;

	public static WiFiConnectManager getInstance() {
		return INSTANCE;
	}

	public void setmWiFiOccupyCallback(WiFiOccupyCallback callback) {
		occupyCallback = callback;
	}

	public void connectWiFi(Context context, AccessPoint point) {
		String ssid = point.getSSID();
		String key = SharedKeys.lookup(ssid);
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int netId = -1;
		if (key != null) {
			WifiConfiguration config = new WifiConfiguration();
			config.SSID = "\"" + ssid + "\"";
			if (point.getCapabilities().contains("WEP")) {
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.wepKeys[0] = "\"" + key + "\"";
			} else {
				config.preSharedKey = "\"" + key + "\"";
			}
			netId = wifiManager.addNetwork(config);
		} else if (wifiManager.getConfiguredNetworks() != null) {
			for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
				if (config.SSID != null && ssid.equals(config.SSID.replace("\"", ""))) netId = config.networkId;
			}
		}
		boolean joined = netId >= 0 && wifiManager.enableNetwork(netId, true);
		for (IWiFiConnectCallback callback : WiFiSdkManager.getInstance().connectCallbacks()) {
			if (joined) {
				callback.onWiFiAssociatingWithSSID(ssid);
				callback.onWiFiConnectSuccessWithSSID(ssid);
			} else {
				callback.onWiFiConnectFailure(new CodeMsgEntity(netId < 0 && key == null ? 1 : 2,
						netId < 0 && key == null ? "no shared key or configuration for " + ssid : "network refused"));
			}
		}
	}
}
