/*
 * Robolectric tests that drive HuodongActivity through its steps: opening at the step saved under
 * "HD_STEP", recharging a mobile number at step 1 against a PortalServer reached through Java's
 * proxy properties, sharing at step 2, and leaving step 3 for MainActivity with a page address.
 * open() builds an activity and waits for its step to settle, and waitFor() polls for later
 * results. Static fields and the proxy properties are shared between tests, so tearDown resets
 * them.
 */
package com.melrilor.ui.huodong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melrilor.R;
import com.melrilor.model.items.UserInfoItem;
import com.melrilor.ui.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.sharesdk.framework.ShareSDK;
import example.portal.PortalServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class HuodongActivityTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	/**
	 * Null unless a test starts one; its stop() also clears the proxy properties.
	 */
	private PortalServer portal;

	@After
	public void tearDown() {
		// Static fields outlive each activity, so the handler, share visibility and user info that
		// tests change are reset here.
		if (portal != null) portal.stop();
		HuodongActivity.setHandler(null);
		Arrays.fill(HuodongActivity.shareVisibility, true);
		MainActivity.userInfo = new UserInfoItem();
	}

	/**
	 * Polls up to 300 times, sleeping 10 ms and idling the main looper each round so posted
	 * main-thread work can run. After about 3 seconds the final check fails, but a condition that
	 * turned true in the last round still passes.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10);
			idleMainLooper();
		}
		assertTrue(condition.call());
	}

	/**
	 * A reached step is committed before the activity is built so that the activity starts there:
	 * open(2) waits for step 2, while open(0) stores nothing and waits for step 1.
	 */
	private HuodongActivity open(int reached) throws Exception {
		if (reached > 0) prefs.edit().putInt("HD_STEP", reached).commit();
		final HuodongActivity a = Robolectric.buildActivity(HuodongActivity.class).setup().get();
		waitFor(() -> a.step == (reached > 0 ? reached : 1));
		return a;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * An error panel's message sits in its child TextView item_text.
	 */
	private static String errorText(Activity a, int errorId) {
		return ((TextView) a.findViewById(errorId).findViewById(R.id.item_text)).getText().toString();
	}

	@Test
	public void opensAtTheReachedStepAndReportsIt() throws Exception {
		// Collects arg1 of each message with what 18; opening at step 1 and then at step 2 should
		// give [1, 2] once the main looper is idled.
		final List<Integer> heard = new ArrayList<Integer>();
		HuodongActivity.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 18) heard.add(msg.arg1);
			}
		});
		HuodongActivity a = open(0);
		assertTrue(shown(a, R.id.hd_act_1));
		assertFalse(shown(a, R.id.hd_act_0));
		assertFalse(shown(a, R.id.hd_act_2));
		a.finish();
		// A value of -1 would mean the step extra is missing from the result intent.
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("EXTRA_ID_HUODONG_STEP", -1));

		HuodongActivity b = open(2);
		assertTrue(shown(b, R.id.hd_act_2));
		assertFalse(shown(b, R.id.hd_act_1));
		idleMainLooper();
		assertEquals(Arrays.asList(1, 2), heard);
	}

	/**
	 * After the error is checked, the panel's back button must restore the form, so the same
	 * activity can take another attempt.
	 */
	private void recharge(final HuodongActivity a, String mobile, int expectedError) throws Exception {
		EditText edit = (EditText) a.findViewById(R.id.hd_edit_mobile);
		edit.setText(mobile);
		a.findViewById(R.id.hd_btn_recharge).performClick();
		waitFor(() -> shown(a, R.id.hd_act1_error));
		assertEquals(a.getString(expectedError), errorText(a, R.id.hd_act1_error));
		assertFalse(shown(a, R.id.hd_act1_layout));
		a.findViewById(R.id.hd_act1_back).performClick();
		assertFalse(shown(a, R.id.hd_act1_error));
		assertTrue(shown(a, R.id.hd_act1_layout));
	}

	@Test
	public void rechargeGrantsANumberOnceAndShowsEachError() throws Exception {
		// With quota 1, the portal grants the first valid number, refuses it on a repeat and
		// answers "end" to any other valid number.
		portal = new PortalServer(1);
		portal.useAsProxy();
		final HuodongActivity a = open(0);
		recharge(a, "12345", R.string.hd_imei_mobile_error);

		View banner = a.findViewById(R.id.hd_bnr);
		// Clicking the field collapses the banner to zero height; a back key-up is consumed and
		// restores wrap-content.
		a.findViewById(R.id.hd_edit_mobile).performClick();
		assertEquals(0, banner.getLayoutParams().height);
		idleMainLooper();
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, banner.getLayoutParams().height);

		EditText edit = (EditText) a.findViewById(R.id.hd_edit_mobile);
		edit.setText("13800138000");
		edit.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertTrue(shown(a, R.id.hd_act1_loading));
		waitFor(() -> a.step == 2);
		assertEquals("13800138000", a.mobileNumber);

		// Clears the saved step so the next activity starts at step 1, as open(0) expects.
		prefs.edit().clear().commit();
		HuodongActivity again = open(0);
		recharge(again, "13800138000", R.string.hd_recharge_error);
		recharge(again, "13900139000", R.string.hd_recharge_end);
		// Nulling the field keeps tearDown from stopping the portal twice. With no portal, the
		// request fails and is shown as a network error.
		portal.stop();
		portal = null;
		recharge(again, "13900139000", R.string.hd_net_error);
	}

	@Test
	public void shareCompletesToStepThreeOrShowsItsError() throws Exception {
		final HuodongActivity a = open(2);
		a.findViewById(R.id.hd_act2_wx_moments).performClick();
		// busy and the running view are set at once on the click and cleared when step 3 arrives.
		assertTrue(a.busy);
		assertTrue(shown(a, R.id.hd_act2_running));
		waitFor(() -> a.step == 3);
		assertFalse(a.busy);
		assertFalse(shown(a, R.id.hd_act2_running));
		assertTrue(shown(a, R.id.hd_act3_layout));
		assertEquals(a.getString(R.string.hd_recharge_end_1, 1), ((TextView) a.findViewById(R.id.hd_act3_t2)).getText().toString());
		assertEquals(a.getString(R.string.hd_recharge_end_2, 1000), ((TextView) a.findViewById(R.id.hd_act3_t3)).getText().toString());

		// A logged-in user gets the login layout at step 3 and no banner.
		MainActivity.userInfo.islogin = 1;
		final HuodongActivity user = open(2);
		user.findViewById(R.id.hd_act2_wb).performClick();
		waitFor(() -> user.step == 3);
		assertTrue(shown(user, R.id.hd_act3_Login_layout));
		assertFalse(shown(user, R.id.hd_bnr));
		assertEquals(user.getString(R.string.hd_act3_l_t2, 1), ((TextView) user.findViewById(R.id.hd_act3_l_t2)).getText().toString());

		final HuodongActivity failing = open(2);
		// With the SDK stopped, ShareSDK.share reports failure, so the step 2 error appears;
		// unlike at step 1, its back button finishes the activity.
		ShareSDK.stopSDK(failing);
		failing.findViewById(R.id.hd_act2_qqzone).performClick();
		waitFor(() -> shown(failing, R.id.hd_act2_error));
		assertEquals(failing.getString(R.string.hd_share_error), errorText(failing, R.id.hd_act2_error));
		assertFalse(shown(failing, R.id.hd_act2_layout));
		assertFalse(failing.busy);
		failing.findViewById(R.id.hd_act2_back).performClick();
		assertTrue(failing.isFinishing());

		// With every share entry hidden, the error shows on opening, without any click.
		Arrays.fill(HuodongActivity.shareVisibility, false);
		final HuodongActivity none = open(2);
		waitFor(() -> shown(none, R.id.hd_act2_error));
		assertEquals(none.getString(R.string.hd_no_share), errorText(none, R.id.hd_act2_error));
	}

	@Test
	public void stepThreeHandsEachPageToTheBrowser() throws Exception {
		int[] buttons = {R.id.hd_act3_login, R.id.hd_act3_login_sign, R.id.hd_act3_reg};
		String[] pages = {"http://m.portal.example/login", "http://m.portal.example/login?sign=1", "http://m.portal.example/register"};
		// Each round opens a fresh step 3 activity, since every button finishes the one it is on.
		for (int i = 0; i < 3; i++) {
			HuodongActivity a = open(3);
			a.findViewById(buttons[i]).performClick();
			Intent browser = shadowOf(a).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), browser.getComponent().getClassName());
			assertEquals(pages[i], browser.getDataString());
			assertTrue(a.isFinishing());
		}
	}
}
