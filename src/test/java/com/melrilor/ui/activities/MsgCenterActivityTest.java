/*
 * Robolectric tests for the message-center screen. Each test places a user in the static
 * MainActivity.userInfo, builds the activity and reads back its views. setUp gives a user who
 * signed in this second and has a bookmark sync time, and single tests override fields before
 * building. The last test also seeds stored messages through the default SharedPreferences and
 * drives the refresh, clear and exit controls.
 */
package com.melrilor.ui.activities;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilor.R;
import com.melrilor.model.items.UserInfoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterActivityTest {

	private UserInfoItem user;

	@Before
	public void setUp() {
		user = new UserInfoItem();
		// The nickname is the literal four-letter text "null", and showsTheUserInfo expects the
		// username in user_nick, so that text is handled like having no nickname.
		user.nick = "null";
		user.username = "reader";
		user.ulevel = 3;
		user.jf = 120;
		user.coin = 7;
		user.favuptime = "1500000000";
		// The current time in seconds marks the user as already signed in, so the sign button is
		// expected disabled. The second test sets an old timestamp to get it enabled.
		user.lastsigntime = String.valueOf(System.currentTimeMillis() / 1000);
		// The activity reads this static field during setup, so it must be assigned before
		// buildActivity.
		MainActivity.userInfo = user;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheUserInfo() {
		Activity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		assertEquals("reader", text(a, R.id.user_nick));
		assertEquals("3", text(a, R.id.user_levelnum));
		assertEquals("120", text(a, R.id.user_Scroenum));
		assertEquals("7", text(a, R.id.user_Coinnum));
		assertEquals(View.GONE, a.findViewById(R.id.user_signtext).getVisibility());
		String time = com.melrilor.utils.DateUtils.formatTimestamp(1500000000L, "yyyy-MM-dd HH:mm");
		assertEquals(a.getString(R.string.UserCenterActivity_cloud_bookmark_hint, time), text(a, R.id.user_bm_lastupdate));
		assertFalse(a.findViewById(R.id.usercenter_sign_btn).isEnabled());
		assertEquals(a.getString(R.string.UserCenterActivity_signedText), text(a, R.id.usercenter_sign_text));
	}

	@Test
	public void unsignedUserWithoutBookmarksGetsTheSignButton() {
		user.nick = "Ann";
		user.signature = "hello";
		// An empty sync time makes the hint format with an empty string in place of a date.
		user.favuptime = "";
		user.lastsigntime = "1500000000";
		Activity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		assertEquals("Ann", text(a, R.id.user_nick));
		assertEquals("hello", text(a, R.id.user_signtext));
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_signtext).getVisibility());
		assertEquals(a.getString(R.string.UserCenterActivity_cloud_bookmark_hint, ""), text(a, R.id.user_bm_lastupdate));
		assertTrue(a.findViewById(R.id.usercenter_sign_btn).isEnabled());
		assertEquals(a.getString(R.string.UserCenterActivity_signText), text(a, R.id.usercenter_sign_text));
	}

	@Test
	public void refreshShowsChangesAndMessagesThenClearAndExit() {
		// Messages are stored as a JSON array under msgcenter_messages, and the adapter is
		// expected to keep the array order, so "newest" is at position 0.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("msgcenter_messages", "[\"newest\",\"older\"]").commit();
		Activity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.mc_listView);
		// The shared user object is changed after setup and the looper is advanced 500 ms, which
		// checks that the screen rereads userInfo by itself.
		user.username = "changed";
		idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("changed", text(a, R.id.user_nick));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("newest", list.getAdapter().getItem(0));
		assertEquals(View.GONE, a.findViewById(android.R.id.empty).getVisibility());

		a.findViewById(R.id.mc_clear_button).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());

		a.findViewById(R.id.exit_button).performClick();
		assertTrue(a.isFinishing());
	}
}
