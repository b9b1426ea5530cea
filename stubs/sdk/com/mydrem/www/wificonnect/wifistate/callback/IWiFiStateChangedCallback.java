/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wifistate.callback;

public interface IWiFiStateChangedCallback {
	void onWiFiStateDisabled();

	void onWiFiStateDisabling();

	void onWiFiStateEnabled();

	void onWiFiStateEnabling();

	void onWiFiStateUnknown();
}
