/* Stand-in for the Wi-Fi SDK com.mydrem.www (served by no registry): only what the app calls. */
package com.mydrem.www.wificonnect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.mydrem.www.wificonnect.wificonnect.callback.IWiFiConnectCallback;
import com.mydrem.www.wificonnect.wifistate.callback.IWiFiStateChangedCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the app's callbacks; passes the platform's Wi-Fi state changes to the state callbacks.
 */
public class WiFiSdkManager {
	private static final WiFiSdkManager INSTANCE = new WiFiSdkManager();
	private final List<IWiFiStateChangedCallback> stateCallbacks = new CopyOnWriteArrayList<IWiFiStateChangedCallback>();
	private final List<IWiFiConnectCallback> connectCallbacks = new CopyOnWriteArrayList<IWiFiConnectCallback>();
	private Context receiverContext;

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			for (IWiFiStateChangedCallback callback : stateCallbacks) {
				switch (state) {
				case WifiManager.WIFI_STATE_DISABLED: callback.onWiFiStateDisabled(); break;
				case WifiManager.WIFI_STATE_DISABLING: callback.onWiFiStateDisabling(); break;
				case WifiManager.WIFI_STATE_ENABLED: callback.onWiFiStateEnabled(); break;
				case WifiManager.WIFI_STATE_ENABLING: callback.onWiFiStateEnabling(); break;
				default: callback.onWiFiStateUnknown(); break;
				}
			}
		}
	};

	public static WiFiSdkManager getInstance() {
		return INSTANCE;
	}

	/** The SDK's optional functions; this stand-in has none to switch. */
	public void registerFunction(Context context, int function) {
	}

	public void unRegisterFunction(Context context, int function) {
	}

	public synchronized void addWiFiStateChangedCallback(Context context, IWiFiStateChangedCallback callback) {
		stateCallbacks.add(callback);
		if (receiverContext == null) {
			receiverContext = context.getApplicationContext();
			receiverContext.registerReceiver(stateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		}
	}

	public void addWiFiConnectCallback(Context context, IWiFiConnectCallback callback) {
		if (!connectCallbacks.contains(callback)) connectCallbacks.add(callback);
	}

	public List<IWiFiConnectCallback> connectCallbacks() {
		return connectCallbacks;
	}

	public synchronized void onStop() {
		if (receiverContext != null) {
			receiverContext.unregisterReceiver(stateReceiver);
			receiverContext = null;
		}
	}

	public void destroySDK() {
		onStop();
		stateCallbacks.clear();
		connectCallbacks.clear();
	}
}
