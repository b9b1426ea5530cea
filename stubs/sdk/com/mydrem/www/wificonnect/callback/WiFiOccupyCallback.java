/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.callback;

import com.mydrem.www.interactive.been.WiFiOccupy;

import java.util.List;

public interface WiFiOccupyCallback {
	void onApplySuccess(List<WiFiOccupy> wiFiOccupyList);

	void onApplyFailure(String errorCode, String errorMessage, List<WiFiOccupy> wiFiOccupyList);
}
