/*
 * Shows a user's profile summary (nickname, level, points, coins, signature, cloud bookmark time
 * and sign-in state) above a list, with clear and exit buttons. onCreate applies the optional
 * no-title theme, inflates the layout and fills the profile views once. It then schedules a
 * RefreshTask on the activity's handler after 500 ms. refreshUserInfo reads only the static
 * MainActivity.userInfo, so it shows whatever was last stored in that field.
 */
package com.melrilor.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.melrilor.R;
import com.melrilor.model.items.UserInfoItem;
import com.melrilor.utils.DateUtils;
import com.melrilor.utils.ThemeUtils;

/**
 * 消息中心
 */
public class MsgCenterActivity extends Activity {

	private static final String TAG = MsgCenterActivity.class.getSimpleName();

	private ListView listView = null;
	private Runnable refreshTask = null;
	Handler handler = new MsgCenterHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView, which is why this block comes
		// first; the decor view is themed only in the no-title case.
		if (ThemeUtils.isNoTitle()) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			ThemeUtils.applyDecorView(getWindow().getDecorView());
		}

		setContentView(R.layout.msgcenter_activity);

		// find views
		View clearButton = this.findViewById(R.id.mc_clear_button);
		View exitButton = this.findViewById(R.id.exit_button);

		listView = (ListView) this.findViewById(R.id.mc_listView);
		// The view with android.R.id.empty is shown in place of the list while its adapter has no
		// rows.
		listView.setEmptyView(this.findViewById(android.R.id.empty));

		// refresh user info
		refreshUserInfo();

		// Any pending refresh is cancelled before it is replaced, so at most one RefreshTask from
		// this code waits in the handler queue.
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			refreshTask = null;
		}
		refreshTask = new RefreshTask(this);

		handler.postDelayed(refreshTask, 500);
		clearButton.setOnClickListener(new ClearClickListener(this));
		exitButton.setOnClickListener(new ExitClickListener(this));
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// UI refresh
	// /////////////////////////////////////////////////////////////////////////////////////////

	private void setTextViewNumber(int resourceId, int number) {
		TextView textview = (TextView) findViewById(resourceId);
		textview.setText(String.valueOf(number));
	}

	private void setTextViewText(int resourceId, String text) {
		TextView textview = (TextView) findViewById(resourceId);
		textview.setText(text);
	}

	private void setSignTextVisibility(int visibility) {
		View signtext = findViewById(R.id.user_signtext);
		signtext.setVisibility(visibility);
	}

	/**
	 * refresh user info, cloud bookmark update time and sign state.
	 */
	final void refreshUserInfo() {
		// With no user info the method returns without touching any view, so the layout's own
		// placeholder text stays.
		UserInfoItem userInfo = MainActivity.userInfo;
		if (userInfo != null) {

			// 昵称
			String nick = userInfo.nick;
			// A null, blank or literal "null" nickname falls back to the username; for example, a
			// nick of two spaces shows the username instead.
			if (nick == null || nick.trim().length() <= 0 || "null".equals(nick)) {
				nick = userInfo.username;
			}
			setTextViewText(R.id.user_nick, nick);

			// 用户等级
			setTextViewNumber(R.id.user_levelnum, userInfo.ulevel);
			// 积分
			setTextViewNumber(R.id.user_Scroenum, userInfo.jf);
			// 银币
			setTextViewNumber(R.id.user_Coinnum, userInfo.coin);

			// 签名
			String signature = userInfo.signature;
			if (!TextUtils.isEmpty(signature)) {
				setTextViewText(R.id.user_signtext, signature);
				setSignTextVisibility(View.VISIBLE);
			} else {
				setSignTextVisibility(View.GONE);
			}

			// 云收藏最后更新时间
			String bmLastupdateStr = "";
			String lastupdateStr = userInfo.favuptime;
			// Only a string of exactly ten digits is formatted. Anything else leaves the date
			// empty, and the hint is still shown with an empty value.
			if (lastupdateStr.matches("\\d{10}")) { // 10位时间戳
				bmLastupdateStr = DateUtils.formatTimestamp(
						Long.parseLong(lastupdateStr), "yyyy-MM-dd HH:mm");
			}
			setTextViewText(R.id.user_bm_lastupdate, String.format(this
					.getString(R.string.UserCenterActivity_cloud_bookmark_hint),
					bmLastupdateStr));

			// build sign layout
			View sign_btn = findViewById(R.id.usercenter_sign_btn);
			boolean signed = false;
			String lastsigntime = userInfo.lastsigntime;
			// The ten-digit value is taken as seconds, and appending "000" turns it into
			// milliseconds, so "1700000000" becomes 1700000000000. The user counts as signed when
			// that moment is not before today.
			if (lastsigntime.matches("\\d{10}")) { // 10位时间戳
				signed = !DateUtils.isBeforeToday(Long
						.parseLong(lastsigntime + "000"));
			}
			// A signed user gets a disabled button with the signed background and text; otherwise
			// the button stays clickable with the sign text.
			sign_btn.setEnabled(!signed);
			sign_btn.setBackgroundResource(signed ? R.drawable.uc_signed_bg
					: R.drawable.uc_sign_bg);
			setTextViewText(R.id.usercenter_sign_text, this
					.getString(signed ? R.string.UserCenterActivity_signedText
							: R.string.UserCenterActivity_signText));
		}
	}

}
