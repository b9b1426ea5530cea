/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wifiscan.constant;

public enum WiFiScanErrorType {
	WIFI_DISABLED, SCAN_FAILED
}
