/*
 * Robolectric tests for the Wi-Fi screen, driven through shadowed WifiManager and
 * ConnectivityManager state and system broadcasts. Scan results are split into an unlocked list
 * (open, saved in SavedWifiStore, or already configured) and a locked list, and the current
 * connection is shown apart. Tapping a row starts WifiDetailActivity for a result, and that result
 * is fed back to join, forget or disconnect. Scan work runs on a private executor and list updates
 * reach the main thread later, so helpers advance both the real clock and the main looper. Intent
 * extras WIFICMD, ssid and password start commands, and a local HTTP server reached through the
 * JVM proxy settings answers the login check made after joining.
 */
package com.melrilor.ui.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilor.R;
import com.melrilor.model.SavedWifiStore;
import com.melrilor.model.items.WifiInfo;
import com.mydrem.www.wificonnect.WiFiSdkManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class WifiActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final ShadowWifiManager shadowWifi = shadowOf(wifiManager);
	/**
	 * Kept so tearDown can stop and destroy the last opened activity. A test whose activity
	 * finishes itself sets it to null.
	 */
	private ActivityController<WifiActivity> controller;
	private HttpServer server;
	/**
	 * Written by the test and read on the HttpServer thread, hence volatile. A null value makes
	 * the server answer 404 with no body.
	 */
	private volatile String reply;
	/**
	 * Incremented on the server thread and polled by the test to know when the login check has
	 * made its request.
	 */
	private volatile int hits;

	@Before
	public void setUp() {
		wifiManager.setWifiEnabled(true);
		// savedWifiInfos is static, so entries from an earlier test would otherwise show up in
		// this test's lists.
		WifiActivity.savedWifiInfos.clear();
	}

	@After
	public void tearDown() {
		// Closes the activity and the SDK, then undoes the process-wide settings some tests change
		// (shared-keys file path, signal-level override, HTTP proxy) so they do not reach the next
		// test.
		if (controller != null) controller.pause().stop().destroy();
		WiFiSdkManager.getInstance().destroySDK();
		System.clearProperty("mydrem.shared.keys");
		ShadowWifiManager.setSignalLevelInPercent(1f);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) server.stop(0);
	}

	private static ScanResult sr(String ssid, String caps, int level) {
		// Only SSID, capabilities and level vary. The BSSID and the 2412 MHz frequency are the
		// same for every result.
		return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", caps, level, 2412);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Makes up to 300 passes, each sleeping 10 ms of real time and advancing the main looper
		// 100 ms, so executor work and delayed main-thread posts both get to run. That is about 3
		// s of real time at most. The final assertTrue fails the test if the condition never held.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		assertTrue(condition.call());
	}

	private WifiActivity open(Intent intent) {
		// Remembers the controller for tearDown and for tests that close and reopen the screen.
		controller = Robolectric.buildActivity(WifiActivity.class, intent).setup();
		return controller.get();
	}

	private void scanned(final WifiActivity a, final int unlock, final int lock, ScanResult... results) throws Exception {
		shadowWifi.setScanResults(Arrays.asList(results));
		// The broadcast makes the activity read the shadow's results. The 1100 ms advance runs
		// main-thread posts due within that time, and then the helper polls until both lists reach
		// the expected counts.
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idleMainLooper(1100, TimeUnit.MILLISECONDS);
		waitFor(() -> list(a, R.id.unlock_wifi_list).getCount() == unlock && list(a, R.id.lock_wifi_list).getCount() == lock);
	}

	private static ListAdapter list(Activity a, int id) {
		return ((ListView) a.findViewById(id)).getAdapter();
	}

	/** The row as the ListView laid it out. */
	private static View row(Activity a, int listId, String ssid) {
		ListView listView = (ListView) a.findViewById(listId);
		// Runs pending layout so the ListView has children. Children cover only visible rows, so
		// child i is adapter position firstVisible + i. A row scrolled out of view fails with the
		// same AssertionError as an unlisted one.
		idleMainLooper();
		for (int i = 0; i < listView.getChildCount(); i++) {
			if (ssid.equals(((WifiInfo) listView.getItemAtPosition(listView.getFirstVisiblePosition() + i)).ssid)) return listView.getChildAt(i);
		}
		throw new AssertionError(ssid + " not listed");
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void connectTo(String ssid, int speed) {
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// A link speed of 54 is what the connected panel shows as "54.0K/s".
		shadowOf(info).setLinkSpeed(speed);
		shadowWifi.setConnectionInfo(info);
		// The same CONNECTED Wi-Fi NetworkInfo becomes both the active network and the TYPE_WIFI
		// entry, so either lookup sees the link.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	private int configure(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration holds plain-text SSIDs in double quotes, which is also the form
		// lastJoined's SSID is compared in. Returns the network id from addNetwork.
		config.SSID = "\"" + ssid + "\"";
		return wifiManager.addNetwork(config);
	}

	/** Opens the row's detail screen, presses the button, and hands its result back. */
	private void detail(WifiActivity a, View opener, int button, String password) {
		opener.performClick();
		// The click must have started an activity for result. Its intent builds the detail screen,
		// and the detail screen's result intent is later delivered back with RESULT_OK.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		WifiDetailActivity d = Robolectric.buildActivity(WifiDetailActivity.class, started).setup().get();
		if (password != null) ((EditText) d.findViewById(R.id.detail_password)).setText(password);
		d.findViewById(button).performClick();
		shadowOf(a).receiveResult(started, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		// Lets the main-thread work set off by the result run before the caller asserts.
		idleMainLooper();
	}

	private WifiConfiguration lastJoined() {
		// getLastEnabledNetwork().first is the id last passed to enableNetwork, and its stored
		// configuration shows what the screen joined with.
		return shadowWifi.getWifiConfiguration(shadowWifi.getLastEnabledNetwork().first);
	}

	@Test
	public void listsNetworksIntoUnlockAndLockWithTheCurrentConnectionApart() throws Exception {
		// A properties file maps Shared to sharedpw, and mydrem.shared.keys points at it, so
		// Shared is treated as joinable through the SDK.
		File keys = File.createTempFile("keys", ".properties");
		try (FileWriter w = new FileWriter(keys)) {
			w.write("Shared=sharedpw\n");
		}
		System.setProperty("mydrem.shared.keys", keys.getPath());
		new SavedWifiStore(app).save(new WifiInfo("Saved", "savedpw", "[WPA2-PSK-CCMP][ESS]"));
		configure("Conf");
		connectTo("Current", 54);
		// Nine results: Locked appears twice, one SSID is empty, one is "0x", and Current is the
		// connected network. The expected counts of 3 unlocked and 2 locked mean the duplicate is
		// merged and the empty, "0x" and current entries are kept out of both lists.
		ScanResult[] results = {sr("Open", "[ESS]", -50), sr("Saved", "[WPA2-PSK-CCMP][ESS]", -60),
				sr("Conf", "[WPA2-PSK][ESS]", -70), sr("Locked", "[WPA2-PSK][ESS]", -75), sr("Locked", "[WPA2-PSK][ESS]", -45),
				sr("Shared", "[WPA2-PSK][ESS]", -65), sr("", "[ESS]", -40), sr("0x", "[ESS]", -40),
				sr("Current", "[WPA2-PSK][ESS]", -40)};
		shadowWifi.setScanResults(Arrays.asList(results));
		WifiActivity a = open(new Intent());
		scanned(a, 3, 2, results);

		String[] unlock = new String[3];
		for (int i = 0; i < 3; i++) unlock[i] = ((WifiInfo) list(a, R.id.unlock_wifi_list).getItem(i)).ssid;
		// Open qualifies by having no security, Saved through SavedWifiStore, and Conf through the
		// configured network.
		assertArrayEquals(new String[] {"Open", "Saved", "Conf"}, unlock);
		assertEquals("Shared", ((WifiInfo) list(a, R.id.lock_wifi_list).getItem(0)).ssid);
		assertEquals(a.getString(R.string.wifi_none_key), text(row(a, R.id.unlock_wifi_list, "Open"), R.id.wifi_has_key));
		assertEquals(a.getString(R.string.wifi_has_key), text(row(a, R.id.unlock_wifi_list, "Saved"), R.id.wifi_has_key));
		View shared = row(a, R.id.lock_wifi_list, "Shared");
		// Shared stays in the locked list but is labelled connectable and marked by wifi_sign_iv.
		assertEquals(a.getString(R.string.wifi_can_connect), text(shared, R.id.wifi_has_key));
		assertEquals(View.VISIBLE, shared.findViewById(R.id.wifi_sign_iv).getVisibility());
		assertEquals(a.getString(R.string.wifi_has_no_key), text(row(a, R.id.lock_wifi_list, "Locked"), R.id.wifi_has_key));

		assertEquals(View.VISIBLE, a.findViewById(R.id.wifi_connected_info).getVisibility());
		// The connected panel uses Current's data: the link speed with one decimal and K/s, and
		// the scan level mapped onto 100 steps with a percent sign.
		assertEquals("54.0K/s", ((TextView) a.findViewById(R.id.wifi_speed)).getText().toString());
		assertEquals(WifiManager.calculateSignalLevel(-40, 100) + "%", ((TextView) a.findViewById(R.id.connected_wifi_sign)).getText().toString());

		// The network that the SDK can join goes through it with the shared key.
		detail(a, shared, R.id.detail_connect, null);
		// Joining through the SDK stores the key read from the file, quoted like a WPA passphrase.
		assertEquals("\"sharedpw\"", lastJoined().preSharedKey);
	}

	@Test
	public void scanUpdatesReachTheListsOnTheMainThreadEvenAfterAScanWithNoResults() throws Exception {
		WifiActivity a = open(new Intent());
		// executor is private. Reflection lets the test wait for queued work by submitting a no-op
		// and blocking on get().
		Field field = WifiActivity.class.getDeclaredField("executor");
		field.setAccessible(true);
		ExecutorService executor = (ExecutorService) field.get(a);
		// An empty list and then null go through the whole scan path. Both rounds must pass
		// without an exception before the real update below is checked.
		for (List<ScanResult> none : Arrays.asList(Collections.<ScanResult>emptyList(), null)) {
			shadowWifi.setScanResults(none);
			app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			idleMainLooper(1100, TimeUnit.MILLISECONDS);
			executor.submit(() -> null).get();
			idleMainLooper();
		}
		// The worker is held until the main looper has handed it the update, so no idle can run its post early.
		CountDownLatch gate = new CountDownLatch(1);
		executor.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		shadowWifi.setScanResults(Arrays.asList(sr("Open", "[ESS]", -50)));
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idleMainLooper(1100, TimeUnit.MILLISECONDS);
		gate.countDown();
		executor.submit(() -> null).get();
		// The executor has built the new list; the adapter's list changes only when the main thread runs.
		assertEquals(0, list(a, R.id.unlock_wifi_list).getCount());
		idleMainLooper();
		assertEquals(1, list(a, R.id.unlock_wifi_list).getCount());
	}

	@Test
	public void wifiOffPanelTurnsWifiOnAndAnEmptyScanShowsNotFound() throws Exception {
		final WifiActivity a = open(new Intent());
		// Both the broadcast and the manager's state say Wi-Fi is off before the panel is checked.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		wifiManager.setWifiEnabled(false);
		idleMainLooper();
		assertEquals(View.VISIBLE, a.findViewById(R.id.not_open_wifi).getVisibility());
		a.findViewById(R.id.not_open_wifi).performClick();
		// The click hides the panel at once, but Wi-Fi may turn on later, hence waitFor.
		assertEquals(View.GONE, a.findViewById(R.id.not_open_wifi).getVisibility());
		waitFor(wifiManager::isWifiEnabled);

		// The screen measures the 10 s with the real clock.
		ShadowWifiManager.setSignalLevelInPercent(0.04f);
		// With every level reported at 4 % and more than 10 s of real time passed, the test
		// expects the not-found view for a scan whose only network is Weak.
		shadowWifi.setScanResults(Arrays.asList(sr("Weak", "[ESS]", -99)));
		Thread.sleep(10100);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		waitFor(() -> a.findViewById(R.id.notget_wifi).getVisibility() == View.VISIBLE);
	}

	@Test
	public void tappedRowsJoinTheirOwnNetworkAndForget() throws Exception {
		final SavedWifiStore store = new SavedWifiStore(app);
		store.save(new WifiInfo("SavedNet", "savedpw", "[WPA2-PSK][ESS]"));
		int conf = configure("ConfNet");
		// The scan results are there when the screen resumes, so secured rows carry access points.
		ScanResult[] results = {sr("Open", "[ESS]", -50), sr("SavedNet", "[WPA2-PSK][ESS]", -60),
				sr("ConfNet", "[WPA2-PSK][ESS]", -70), sr("Home", "[WPA2-PSK][ESS]", -55),
				sr("A long network name further down", "[WPA2-PSK][ESS]", -80)};
		shadowWifi.setScanResults(Arrays.asList(results));
		final WifiActivity a = open(new Intent());
		// Expected split: Open, SavedNet and ConfNet are unlocked, while Home and the long name
		// are locked.
		waitFor(() -> list(a, R.id.unlock_wifi_list).getCount() == 3 && list(a, R.id.lock_wifi_list).getCount() == 2);

		detail(a, row(a, R.id.unlock_wifi_list, "Open"), R.id.detail_connect, null);
		assertEquals("\"Open\"", lastJoined().SSID);
		// A successful open join adds the network to SavedWifiStore. waitFor is used because the
		// store may be written after the result is handled.
		waitFor(() -> store.contains("Open"));

		// Home has no stored key, so the password typed on the detail screen is the one joined
		// with.
		detail(a, row(a, R.id.lock_wifi_list, "Home"), R.id.detail_connect, "secret12");
		assertEquals("\"Home\"", lastJoined().SSID);
		assertEquals("\"secret12\"", lastJoined().preSharedKey);

		// SavedNet joins with the password kept in SavedWifiStore, not with a typed one.
		detail(a, row(a, R.id.unlock_wifi_list, "SavedNet"), R.id.detail_connect, null);
		assertEquals("\"SavedNet\"", lastJoined().SSID);
		assertEquals("\"savedpw\"", lastJoined().preSharedKey);

		detail(a, row(a, R.id.unlock_wifi_list, "ConfNet"), R.id.detail_connect, null);
		// ConfNet reuses the id returned by configure, with no key written, and no link-fail toast
		// may appear.
		assertEquals(conf, (int) shadowWifi.getLastEnabledNetwork().first);
		assertNull(lastJoined().preSharedKey);
		assertFalse(ShadowToast.showedToast(a.getString(R.string.wifi_link_fail)));

		// Forgetting removes the entry from both the store and the manager's configured networks,
		// and confirms with a toast.
		detail(a, row(a, R.id.unlock_wifi_list, "SavedNet"), R.id.detail_forget, null);
		assertEquals(a.getString(R.string.wifi_delete_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> !store.contains("SavedNet"));
		for (WifiConfiguration c : wifiManager.getConfiguredNetworks()) assertNotEquals("\"SavedNet\"", c.SSID);
	}

	@Test
	public void currentNetworkDisconnectsAndIntentCommandsRun() throws Exception {
		// The current network is configured, enabled and matched by id to the connection info, so
		// the disconnect acts on that id.
		int current = configure("Current");
		wifiManager.enableNetwork(current, true);
		connectTo("Current", 54);
		shadowOf(wifiManager.getConnectionInfo()).setNetworkId(current);
		WifiActivity a = open(new Intent());
		// With Current as the only result, both lists stay empty.
		scanned(a, 0, 0, sr("Current", "[WPA2-PSK][ESS]", -40));
		detail(a, a.findViewById(R.id.wifi_current_info_btn), R.id.detail_disconnect, null);
		// The network is disabled; Robolectric's WifiManager.disconnect() then reports false.
		assertFalse(shadowWifi.isNetworkEnabled(current));
		assertEquals(a.getString(R.string.wifi_disconnect_fail), ShadowToast.getTextOfLatestToast());

		configure("Old");
		controller.pause().stop().destroy();
		shadowWifi.setScanResults(Arrays.asList(sr("Old", "[WPA2-PSK][ESS]", -40)));
		// After Old is configured and scanned, the screen is reopened with WIFICMD 3 and ssid Old,
		// and the test expects the delete-success toast within 300 ms.
		a = open(new Intent().putExtra("WIFICMD", 3).putExtra("ssid", "Old"));
		idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(a.getString(R.string.wifi_delete_success), ShadowToast.getTextOfLatestToast());
	}

	private String status(Activity a) {
		// Idles first so the broadcast just sent has been handled before the text is read.
		idleMainLooper();
		return ((TextView) a.findViewById(R.id.connected_wifi)).getText().toString();
	}

	private void networkState(NetworkInfo.DetailedState state) {
		// Only the detailed state varies, and the coarse state is left UNKNOWN.
		NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.UNKNOWN);
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
	}

	@Test
	public void statusTextFollowsTheBroadcasts() throws Exception {
		// WIFICMD 0 with an ssid and password asks the screen to join Home, which gives the status
		// texts a network name.
		WifiActivity a = open(new Intent().putExtra("WIFICMD", 0).putExtra("ssid", "Home").putExtra("password", "secret12"));
		shadowWifi.setScanResults(Arrays.asList(sr("Home", "[WPA2-PSK][ESS]", -40)));
		idleMainLooper(300, TimeUnit.MILLISECONDS);
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.ASSOCIATING));
		assertEquals(a.getString(R.string.wifi_connect, "Home"), status(a));
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.AUTHENTICATING));
		assertEquals(a.getString(R.string.wifi_authenticating), status(a));
		// This transition is DISCONNECTED with EXTRA_SUPPLICANT_ERROR set to ERROR_AUTHENTICATING.
		// The test expects the authentication-failure text and toast for it.
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		assertEquals(a.getString(R.string.wifi_authenticating_fail), status(a));
		assertEquals(a.getString(R.string.wifi_authenticating_fail), ShadowToast.getTextOfLatestToast());
		networkState(NetworkInfo.DetailedState.FAILED);
		assertEquals(a.getString(R.string.wifi_link_fail), status(a));
		// connectTo runs first so the CONNECTED broadcast finds Home in the connection info.
		connectTo("Home", 54);
		networkState(NetworkInfo.DetailedState.CONNECTED);
		assertEquals(a.getString(R.string.wifi_connected, "Home"), status(a));
	}

	private void startPortal() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the proxy property.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			hits++;
			byte[] body = reply == null ? new byte[0] : reply.getBytes("UTF-8");
			// A length of -1 tells HttpServer there is no body. It is used for the 404 and for an
			// empty reply.
			exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// With http.proxyHost and http.proxyPort set, plain HTTP requests made through java.net
		// reach this server whatever host they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private WifiActivity joinOpen() throws Exception {
		// Joins the open network Cafe by intent command, then reports the link as CONNECTED so the
		// after-connect work, including the login-check request, starts.
		WifiActivity a = open(new Intent().putExtra("WIFICMD", 0).putExtra("ssid", "Cafe"));
		shadowWifi.setScanResults(Arrays.asList(sr("Cafe", "[ESS]", -40)));
		idleMainLooper(300, TimeUnit.MILLISECONDS);
		connectTo("Cafe", 54);
		networkState(NetworkInfo.DetailedState.CONNECTED);
		idleMainLooper();
		return a;
	}

	@Test
	public void loginCheckOpensTheBrowserOnlyWhenSomethingElseAnswers() throws Exception {
		startPortal();
		// A script body and a 404 must both leave the screen open and start nothing. Each round
		// waits for exactly one new request, then gives 200 ms more before asserting.
		for (String answer : new String[] {"!function(){var base64;}", null}) {
			reply = answer;
			final int before = hits;
			connectTo("Before", 54);
			WifiActivity same = joinOpen();
			waitFor(() -> hits == before + 1);
			Thread.sleep(200);
			idleMainLooper();
			assertFalse(same.isFinishing());
			assertNull(shadowOf(same).getNextStartedActivity());
			// Each round closes its own screen so the next round opens a new one.
			controller.pause().stop().destroy();
		}

		// An HTML page is the answer that starts MainActivity with about:checklogin and finishes
		// this screen.
		reply = "<html>please log in</html>";
		connectTo("Before", 54);
		final WifiActivity portal = joinOpen();
		waitFor(portal::isFinishing);
		Intent browser = shadowOf(portal).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("about:checklogin", browser.getDataString());
		// This activity already finished, so tearDown skips its controller.
		controller = null;
	}

	@Test
	public void menuRowsDoTheirJobs() throws Exception {
		final SavedWifiStore store = new SavedWifiStore(app);
		store.save(new WifiInfo("Saved", "savedpw", "[WPA2-PSK][ESS]"));
		WifiActivity a = open(new Intent());
		// Expected toast for each menu row, in order. Row 1 confirms a copy.
		String[] toasts = {a.getString(R.string.Commons_Success), a.getString(R.string.wifi_copy_success),
				a.getString(R.string.Commons_Success), a.getString(R.string.Commons_Success)};
		for (int row = 0; row < 4; row++) {
			// Saved is removed before row 2, yet the final check finds it again with its key, so
			// row 2 or row 3 writes it back.
			if (row == 2) store.remove("Saved");
			a.findViewById(R.id.wifi_menu).performClick();
			ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
			assertEquals(4, menu.getAdapter().getCount());
			// Reset for each row so waitFor sees only this row's toast.
			ShadowToast.reset();
			menu.performItemClick(null, row, row);
			waitFor(() -> ShadowToast.shownToastCount() > 0);
			assertEquals(toasts[row], ShadowToast.getTextOfLatestToast());
		}
		assertEquals("savedpw", store.get("Saved").psk);
		// One of the rows also starts the system Wi-Fi settings screen.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}
}
