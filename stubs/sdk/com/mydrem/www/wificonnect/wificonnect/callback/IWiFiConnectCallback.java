/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect.wificonnect.callback;

import com.mydrem.www.wificonnect.wificonnect.model.CodeMsgEntity;

public interface IWiFiConnectCallback {
	void onWiFiAssociated();

	void onWiFiAssociatedWithSSID(String ssid);

	void onWiFiAssociating();

	void onWiFiAssociatingWithSSID(String ssid);

	void onWiFiAuthenticating();

	void onWiFiAuthenticatingCompleted();

	void onWiFiAuthenticatingCompletedWithSSID(String ssid);

	void onWiFiAuthenticatingError();

	void onWiFiAuthenticatingErrorWithSSID(String ssid);

	void onWiFiAuthenticatingWithSSID(String ssid);

	void onWiFiConnectFailure(CodeMsgEntity codeMsgEntity);

	void onWiFiConnectSuccess();

	void onWiFiConnectSuccessWithSSID(String ssid);

	void onWiFiDisconnecting();

	void onWiFiDisconneted();

	void onWiFiHandshake();

	void onWiFiHandshakeWithSSID(String ssid);

	void onWiFiObtainingIpAddr();
}
