/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wifiscan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.mydrem.www.wificonnect.AccessPoint;
import com.mydrem.www.wificonnect.wifiscan.callback.IWiFiScanCallback;
import com.mydrem.www.wificonnect.wifiscan.constant.WiFiScanErrorType;
import com.mydrem.www.wificonnect.wifiscan.filter.CanConnectAndNeedPasswdWiFiScanResultsFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Scans through the WifiManager and reports the secured networks through each added filter.
 */
public class WiFiScanner {
	private final WifiManager wifiManager;
	private IWiFiScanCallback callback;
	private final List<CanConnectAndNeedPasswdWiFiScanResultsFilter> filters =
			new ArrayList<CanConnectAndNeedPasswdWiFiScanResultsFilter>();

	public WiFiScanner(Context context, IWiFiScanCallback callback) {
		this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		this.callback = callback;
	}

	public void addWiFiScanResultsFilter(CanConnectAndNeedPasswdWiFiScanResultsFilter filter) {
		filters.add(filter);
	}

	public void forceScan() {
		if (callback == null) return;
		if (!wifiManager.isWifiEnabled()) {
			callback.onWiFiScanFailed(WiFiScanErrorType.WIFI_DISABLED, 1);
			return;
		}
		wifiManager.startScan();
		List<AccessPoint> secured = new ArrayList<AccessPoint>();
		List<ScanResult> results = wifiManager.getScanResults();
		for (ScanResult result : results == null ? new ArrayList<ScanResult>() : results) {
			String caps = result.capabilities == null ? "" : result.capabilities;
			if (result.SSID != null && (caps.contains("WEP") || caps.contains("PSK") || caps.contains("EAP"))) {
				secured.add(new AccessPoint(result.SSID.replace("\"", ""), caps));
			}
		}
		HashMap<String, HashMap<String, ArrayList<AccessPoint>>> all =
				new HashMap<String, HashMap<String, ArrayList<AccessPoint>>>();
		for (CanConnectAndNeedPasswdWiFiScanResultsFilter filter : filters) {
			all.put(filter.getName(), filter.filter(secured));
		}
		callback.onWiFiScanSuccess(all, secured.size());
	}

	public void onPause() {
	}

	public void onDestroy() {
		callback = null;
	}
}
