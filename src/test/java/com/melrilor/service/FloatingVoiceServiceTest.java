/*
 * Robolectric tests of FloatingVoiceService's floating voice button. The operation extra shows
 * (100) or hides (101) it, and a preference decides whether creation alone shows it. Drags move
 * the button and save its position, and taps drive speech recognition into a browser search. An
 * idle task fades the button or hides it under other apps, and a static helper reports the network
 * type. The service keeps its window manager, overlay, layout params and recognizer in static
 * fields, so the tests read those directly.
 */
package com.melrilor.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.melrilor.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatingVoiceServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Held so tearDown can destroy the service the test last built; it is null when none was
	 * built.
	 */
	private ServiceController<FloatingVoiceService> controller;

	@Before
	public void setUp() {
		// The static windowManager would otherwise carry over from the previous test's service.
		FloatingVoiceService.windowManager = null;
	}

	@After
	public void tearDown() {
		if (controller != null) controller.destroy();
	}

	private FloatingVoiceService start(Integer operation) {
		Intent intent = new Intent();
		// A null operation leaves the extra out, to exercise the service's default.
		if (operation != null) intent.putExtra("operation", operation);
		controller = Robolectric.buildService(FloatingVoiceService.class, intent).create().startCommand(0, 1);
		// Idling for 100 ms runs the work the start posted to the main looper.
		idleMainLooper(100, TimeUnit.MILLISECONDS);
		return controller.get();
	}

	/**
	 * True when the static overlay container is among the views the window manager currently
	 * holds.
	 */
	private static boolean shown() {
		return ((ShadowWindowManagerImpl) Shadow.extract(FloatingVoiceService.windowManager)).getViews()
				.contains(FloatingVoiceService.overlayContainer);
	}

	/**
	 * Same rounding as DisplayUtil.dipToPx: at density 1.5, 48 dp gives 72.5, which is truncated
	 * to 72.
	 */
	private static int dp(int v) {
		return (int) (v * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density + 0.5f);
	}

	private static void touch(View v, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A one-pointer event with matching down and event times and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void operationsShowAndHideTheButtonAtAPositionInsideTheScreen() {
		start(null);
		assertTrue(shown());
		int width = app.getResources().getDisplayMetrics().widthPixels;
		// With no saved position, x starts a third of the way across minus 16 dp. On a 320-pixel
		// screen at density 1 that is 106 - 16 = 90.
		assertEquals(width / 3 - dp(16), FloatingVoiceService.windowParams.x);
		controller.withIntent(new Intent().putExtra("operation", 101)).startCommand(0, 2);
		// Operation 101 hides the button at once, without idling; showing it again after 100 needs
		// the looper to run.
		assertFalse(shown());
		controller.withIntent(new Intent().putExtra("operation", 100)).startCommand(0, 3);
		idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(shown());
	}

	@Test
	public void preferenceDecidesWhetherANewServiceShowsByItself() {
		prefs.edit().putBoolean("BrowserVoiceFloatWindow", false).commit();
		// commit, not apply, so the value is stored before create reads it. No start command is
		// sent, so creation alone decides.
		controller = Robolectric.buildService(FloatingVoiceService.class).create();
		idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(shown());
		controller.destroy();
		prefs.edit().putBoolean("BrowserVoiceFloatWindow", true).commit();
		controller = Robolectric.buildService(FloatingVoiceService.class).create();
		// With the preference on, the button is shown during create itself, before any idling.
		assertTrue(shown());
	}

	@Test
	public void dragMovesTheWindowAndTheNextServiceStartsThereClamped() {
		prefs.edit().putInt("HD_TWC_FLOAT_X", 40).putInt("HD_TWC_FLOAT_Y", 50).commit();
		FloatingVoiceService service = start(100);
		assertEquals(40, FloatingVoiceService.windowParams.x);
		View button = service.buttonLayout;
		touch(button, MotionEvent.ACTION_DOWN, 10, 10);
		// Moving past touchSlop turns the touch into a drag, and the window follows the whole
		// offset, slop included. That gives x = 40 + slop + 30 and y = 50 + (30 - 10) = 70.
		touch(button, MotionEvent.ACTION_MOVE, 10 + FloatingVoiceService.touchSlop + 30, 30);
		idleMainLooper(20, TimeUnit.MILLISECONDS);
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) FloatingVoiceService.overlayContainer.getLayoutParams();
		assertEquals(40 + FloatingVoiceService.touchSlop + 30, lp.x);
		assertEquals(70, lp.y);
		touch(button, MotionEvent.ACTION_MOVE, 100000, 100000);
		touch(button, MotionEvent.ACTION_UP, 100000, 100000);
		idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The saved x is the unclamped end position, 40 + 100000 - 10.
		assertEquals(40 + 100000 - 10, prefs.getInt("HD_TWC_FLOAT_X", 0));
		controller.destroy();
		start(100);
		int maxY = app.getResources().getDisplayMetrics().heightPixels - dp(48);
		// Only the next start clamps the position: x and y become the screen width and height
		// minus 48 dp.
		assertEquals(app.getResources().getDisplayMetrics().widthPixels - dp(48), FloatingVoiceService.windowParams.x);
		assertEquals(maxY, FloatingVoiceService.windowParams.y);
	}

	@Test
	public void tapListensAndARecognisedPhraseOpensTheBrowser() {
		FloatingVoiceService service = start(100);
		touch(service.buttonLayout, MotionEvent.ACTION_DOWN, 10, 10);
		// A down and an up at the same point make a tap: the ring shows and the recognizer starts
		// listening.
		touch(service.buttonLayout, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.VISIBLE, service.ringView.getVisibility());
		assertTrue(FloatingVoiceService.voiceInput.recognizer.isListening());
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// A second tap while listening stops listening; the phrase heard is still delivered.
		touch(service.buttonLayout, MotionEvent.ACTION_DOWN, 10, 10);
		touch(service.buttonLayout, MotionEvent.ACTION_UP, 10, 10);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList("weather")));
		shadowOf(recognizer).triggerOnResults(results);
		idleMainLooper();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("weather", started.getStringExtra(SearchManager.QUERY));
		// Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals(View.GONE, service.ringView.getVisibility());

		touch(service.buttonLayout, MotionEvent.ACTION_DOWN, 10, 10);
		touch(service.buttonLayout, MotionEvent.ACTION_UP, 10, 10);
		// A no-match error ends listening, hides the ring and starts nothing.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		idleMainLooper();
		assertFalse(FloatingVoiceService.voiceInput.recognizer.isListening());
		assertEquals(View.GONE, service.ringView.getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * A running process whose name and only package are the given package.
	 */
	private static ActivityManager.RunningAppProcessInfo process(String pkg) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = pkg;
		info.pkgList = new String[] {pkg};
		return info;
	}

	@Test
	public void idleButtonFadesAndHidesUnderOtherApps() throws Exception {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.home.launcher";
		home.activityInfo.name = "Launcher";
		// Registers a fake launcher as the HOME activity, so the service has a home package to
		// compare against.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		FloatingVoiceService service = start(100);
		// packageNames is filled off the main thread; the loop waits up to 500 times 10 ms, that
		// is five seconds.
		for (int i = 0; i < 500 && service.packageNames == null; i++) Thread.sleep(10);
		assertEquals(Collections.singletonList("com.home.launcher"), service.packageNames);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(process("com.other.app")));
		// Runs the idle task directly on the test thread, then idles to run what it posted.
		// Another app in front hides the overlay.
		new IdleTask(service).run();
		idleMainLooper();
		assertEquals(View.GONE, FloatingVoiceService.overlayContainer.getVisibility());

		shadowOf(am).setProcesses(Collections.singletonList(process("com.home.launcher")));
		new IdleTask(service).run();
		idleMainLooper(100, TimeUnit.MILLISECONDS);
		// With the launcher in front, the overlay shows again, still without the fade animation.
		assertEquals(View.VISIBLE, FloatingVoiceService.overlayContainer.getVisibility());
		assertNull(service.buttonLayout.getAnimation());
		// A touch since the previous run keeps the button opaque for one run; the next run fades it.
		touch(service.buttonLayout, MotionEvent.ACTION_DOWN, 10, 10);
		touch(service.buttonLayout, MotionEvent.ACTION_CANCEL, 10, 10);
		new IdleTask(service).run();
		idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertNull(service.buttonLayout.getAnimation());
		new IdleTask(service).run();
		idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertSame(service.idleAnimation, service.buttonLayout.getAnimation());
	}

	@Test
	public void networkTypeFollowsTheConnections() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo bt = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, FloatingVoiceService.getNetworkType(app));
		shadowOf(cm).setActiveNetworkInfo(mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		assertEquals(1, FloatingVoiceService.getNetworkType(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Connected Wi-Fi gives 2 although the active network is still mobile, so Wi-Fi outranks
		// mobile.
		assertEquals(2, FloatingVoiceService.getNetworkType(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH, bt);
		// A connected Bluetooth network outranks both and gives 3.
		assertEquals(3, FloatingVoiceService.getNetworkType(app));
	}
}
