/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wifiscan.filter;

import com.mydrem.www.wificonnect.AccessPoint;
import com.mydrem.www.wificonnect.SharedKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sorts secured networks into "CanConnectWiFi" (a shared key is known) and "NeedPasswdWiFi".
 */
public class CanConnectAndNeedPasswdWiFiScanResultsFilter {
	private final String name;

	public CanConnectAndNeedPasswdWiFiScanResultsFilter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public HashMap<String, ArrayList<AccessPoint>> filter(List<AccessPoint> secured) {
		HashMap<String, ArrayList<AccessPoint>> result = new HashMap<String, ArrayList<AccessPoint>>();
		result.put("CanConnectWiFi", new ArrayList<AccessPoint>());
		result.put("NeedPasswdWiFi", new ArrayList<AccessPoint>());
		for (AccessPoint point : secured) {
			result.get(SharedKeys.lookup(point.getSSID()) != null ? "CanConnectWiFi" : "NeedPasswdWiFi").add(point);
		}
		return result;
	}
}
