/*
 * Shows one network from the values in its start intent and returns a command to the caller.
 * onCreate reads the SSID, the state, the key flag and the detail texts from extras and picks
 * which controls show. The password field shows only for a disconnected network whose wifihaskey
 * is 1002. Connect or disconnect shows by state, and forget shows when the network is connected or
 * its wifihaskey is 1001. onClick builds the result from the clicked control and the same start
 * intent, then finishes.
 */
package com.melrilor.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.melrilor.R;
import com.melrilor.utils.WifiConfigHelper;

/**
 * One network's details. Returns, as RESULT_OK data, the command that WifiActivity runs: WIFICMD 0
 * connect, 1 disconnect, 2 connect through the SDK's "accessPoint", 3 forget.
 */
public class WifiDetailActivity extends BaseActivity implements View.OnClickListener {

	private String ssid;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_detail_activity);
		Intent intent = getIntent();
		ssid = intent.getStringExtra("wifissid");
		// Only a wifistate of 1 counts as connected; a missing extra reads as 0.
		boolean connected = intent.getIntExtra("wifistate", 0) == 1;
		boolean needsKey = intent.getIntExtra("wifihaskey", 0) == 1002;
		((TextView) findViewById(R.id.detail_ssid)).setText(ssid);
		((TextView) findViewById(R.id.detail_state)).setText(connected
				? getString(R.string.wifi_connected, ssid) : getString(R.string.wifi_disconnected));
		((TextView) findViewById(R.id.detail_info)).setText(getString(R.string.wifi_detail_info,
				text(intent, "wifisign"), text(intent, "wifikeytype"), text(intent, "wifispeed"), text(intent, "wifi_ip")));
		passwordEdit = (EditText) findViewById(R.id.detail_password);
		passwordEdit.setVisibility(!connected && needsKey ? View.VISIBLE : View.GONE);
		findViewById(R.id.detail_connect).setVisibility(connected ? View.GONE : View.VISIBLE);
		findViewById(R.id.detail_disconnect).setVisibility(connected ? View.VISIBLE : View.GONE);
		// A disconnected network whose wifihaskey is 1002 shows only connect and the password
		// field, with no forget.
		findViewById(R.id.detail_forget).setVisibility(connected || intent.getIntExtra("wifihaskey", 0) == 1001
				? View.VISIBLE : View.GONE);
		findViewById(R.id.detail_connect).setOnClickListener(this);
		findViewById(R.id.detail_disconnect).setOnClickListener(this);
		findViewById(R.id.detail_forget).setOnClickListener(this);
	}

	private static String text(Intent intent, String key) {
		String value = intent.getStringExtra(key);
		// Missing detail extras become empty text, so the formatted info never shows "null".
		return value == null ? "" : value;
	}

	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		Intent data = new Intent().putExtra("ssid", ssid);
		switch (v.getId()) {
		case R.id.detail_connect:
			Parcelable accessPoint = intent.getParcelableExtra("accessPoint");
			// An access point extra takes priority: the command becomes 2 with the access point
			// passed on, and none of the key choice below runs.
			if (accessPoint != null) {
				data.putExtra("WIFICMD", 2).putExtra("accessPoint", accessPoint);
				break;
			}
			data.putExtra("WIFICMD", 0);
			String savedKey = intent.getStringExtra("wifisingkey");
			WifiConfiguration config = new WifiConfigHelper((WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE)).findConfiguration(ssid);
			// The key is chosen in this order. First comes the typed password when the network
			// needs one, even if it is empty. Next comes the saved key from wifisingkey, then the
			// id of the configuration WifiConfigHelper finds for this SSID, and last an empty
			// password. Example: wifihaskey 1001, no saved key and a configuration with id 7 give
			// wifinetid 7 and no password.
			if (intent.getIntExtra("wifihaskey", 0) == 1002) {
				data.putExtra("password", passwordEdit.getText().toString());
			} else if (!TextUtils.isEmpty(savedKey)) {
				data.putExtra("password", savedKey);
			} else if (config != null) {
				data.putExtra("wifinetid", config.networkId);
			} else {
				data.putExtra("password", "");
			}
			// A configured network goes back by "wifinetid" alone: an access point would take the other path.
			Parcelable wifiPoint = intent.getParcelableExtra("wifiPoint");
			if (wifiPoint != null && data.hasExtra("password")) data.putExtra("wifiPoint", wifiPoint);
			break;
		case R.id.detail_disconnect:
			data.putExtra("WIFICMD", 1);
			break;
		default:
			// Any other clicked view, here the forget button, yields command 3.
			data.putExtra("WIFICMD", 3);
			break;
		}
		// The result always carries ssid, whatever the command.
		setResult(RESULT_OK, data);
		finish();
	}
}
