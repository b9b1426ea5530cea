/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wifiscan.callback;

import com.mydrem.www.wificonnect.AccessPoint;
import com.mydrem.www.wificonnect.wifiscan.constant.WiFiScanErrorType;

import java.util.ArrayList;
import java.util.HashMap;

public interface IWiFiScanCallback {
	/** Results keyed by filter name, then by list name. */
	void onWiFiScanSuccess(HashMap<String, HashMap<String, ArrayList<AccessPoint>>> all, int totalnum);

	void onWiFiScanFailed(WiFiScanErrorType scanErrorType, int errorCode);
}
