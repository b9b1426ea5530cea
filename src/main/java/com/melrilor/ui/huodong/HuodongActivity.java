/*
 * A multi-step promotional screen with four step panels, only one of them visible at a time, plus
 * recharge, share and login or register controls. Work runs on background threads (StepLoadTask,
 * ShareTask). UI changes are queued as delayed Messages on uiHandler, a StepHandler, which calls
 * back into showStep, showError and the other helpers here. The current step is kept in step. That
 * value decides how the Back key behaves and is returned to the caller by finish. Static fields
 * (resumed, handler, shareVisibility) outlive any single instance and let outside code read this
 * screen's state or receive its step messages.
 */
package com.melrilor.ui.huodong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.melrilor.R;
import com.melrilor.model.items.UserInfoItem;
import com.melrilor.share.ShareHelper;
import com.melrilor.ui.activities.MainActivity;
import com.melrilor.utils.AppUtils;
import com.melrilor.utils.StoragePaths;
import com.melrilor.utils.ThemeUtils;

import java.io.File;
import java.util.List;

public class HuodongActivity extends Activity {

    final static String TAG = HuodongActivity.class.getSimpleName();

    final static int[] errorStrings = new int[] {
        R.string.hd_imei_mobile_error,
        R.string.hd_net_error,
        R.string.hd_recharge_error,
        R.string.hd_recharge_end
    };

    final static String SHARE_IMAGE_PATH = StoragePaths.getStorageDir().toString() + File.separator + "hd_share.png";
    final static String SHARE_WX_IMAGE_PATH = StoragePaths.getStorageDir().toString() + File.separator + "hd_share_wx.jpg";

    /**
     * Static, so it is shared by every instance and only reflects whichever instance was last
     * paused or resumed.
     */
    private static boolean resumed = false;

    /**
     * Outside receiver of step notifications, registered through setHandler; while it is null,
     * sendStepMessage does nothing.
     */
    private static Handler handler = null;

    /**
     * Visibility flags for the WeChat Moments, Weibo and QQ Zone share buttons, in that order.
     * They are read once in onCreate, so changes made after creation do not affect a screen
     * already shown.
     */
    public static boolean[] shareVisibility = new boolean [] {
        true,
        true,
        true
    };

    private RelativeLayout mainLayout = null;
    private RelativeLayout stepLayout0 = null;
    private RelativeLayout stepLayout1 = null;
    private RelativeLayout stepLayout2 = null;
    private RelativeLayout stepLayout3 = null;

    View banner = null;
    ImageView runningImage = null;
    String mobileNumber = null;

    private List<String> pendingItems = null;
    private int previousStep = -1;
    private boolean fromLink = false;

    /**
     * Set by markBusy and cleared only in onCreate; while true, startShare ignores taps.
     */
    boolean busy = false;
    boolean loggedIn = false;

    int step = -1;

    /**
     * Inserted into the step 3 texts through String.format, so it shows as 1 unless something
     * changes it first.
     */
    int quantity = 1;

    Animation runningAnimation = null;

    /**
     * Every sendDelayedMessage call lands here; the meaning of each what code is decided by
     * StepHandler.
     */
    Handler uiHandler = new StepHandler(this);

    /**
     * Uses the focused view's window token, so it does nothing when no view has focus.
     */
    void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    // Starts sharing in the background unless a request is already running
    void startShare(View view) {
        if (!busy) {
            String userName = "";
            // Reads the shared login state from MainActivity; a user counts as logged in only when
            // islogin equals 1, and that also marks loggedIn for the step 3 layout.
            UserInfoItem userInfo = MainActivity.userInfo;
            if (userInfo.islogin == 1) {
                userName = userInfo.username;
                loggedIn = true;
            }
            // The share itself runs on a worker thread, so this tap handler returns at once.
            new Thread(new ShareTask(this, userName, view)).start();
        }
    }

    /**
     * Builds a ShareHelper with the title, texts, links and image for every platform, then shows
     * it. ShareCallback receives the outcome together with the view that was tapped.
     */
    void share(String userName, View view) {
        ShareHelper share = new ShareHelper();
        share.setTitle(getString(R.string.ApplicationName));
        share.setTitleUrl("");
        share.setWxText(getString(R.string.hd_share_wx_tips_text));
        share.setLinkUrl("http://m.portal.example/huodong/go?f=0");
        share.setText(getString(R.string.hd_share_tips_text) + getString(R.string.hd_share_tips_text_inst));
        share.setImagePath(SHARE_IMAGE_PATH);
        share.setImageUrl("http://m.portal.example/images/hd_share.png");
        share.setUrl("http://m.portal.example/huodong/go?f=0&tp=1");
        share.setComment(getString(R.string.hd_share_wx_tips_text));
        share.setSite(getString(R.string.ApplicationName));
        share.setSiteUrl("http://m.portal.example/");
        share.setVenueName("Southeast in China");
        share.setVenueDescription("This is a beautiful place!");
        share.disableSSOWhenAuthorize();
        // startShare passes an empty string for a guest, which is not null, so it is still set as
        // the user name.
        if (userName != null) {
            share.setUserName(userName);
        }
        share.setCallback(new ShareCallback(this, view));
        share.show(getApplicationContext());
    }

    /**
     * Clearing first makes the animation restart from its beginning even if it is already running.
     */
    void showRunning() {
        runningImage.setVisibility(View.VISIBLE);
        runningImage.clearAnimation();
        runningImage.startAnimation(runningAnimation);
    }

    void hideRunning() {
        runningImage.clearAnimation();
        runningImage.setVisibility(View.GONE);
    }

    /**
     * Routes share failures through showError with message code 6, which StepHandler interprets.
     */
    void showShareError(int sid) {
        showError(6, sid);
    }

    /**
     * Always returns true, so it can be used inside a boolean expression to set the flag.
     */
    boolean markBusy() {
        busy = true;
        return true;
    }

    /**
     * The keyboard is forced open only when focus is on an EditText.
     */
    void showSoftInput() {
        View focus = getCurrentFocus();
        if (focus != null && focus instanceof EditText) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(focus, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Builds the window, finds the step panels, starts loading the step in the background and
     * attaches listeners to every button of steps 1 to 3.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // requestWindowFeature must run before setContentView, otherwise the platform throws.
        if (ThemeUtils.isFullScreen()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            View decorView = window.getDecorView();
            ThemeUtils.applyFullScreen(decorView);
        }

        setContentView(R.layout.huodong_activity);

        // Any exception, such as a missing view, is only logged, leaving the screen partly wired.
        try {
            ShareSDK.initSDK(this);

            Intent intent = getIntent();
            if (intent != null) {
                fromLink = intent.getBooleanExtra("EXTRA_ID_HUODONG_ISLINK", false);
            }

            // Stretches the window to the whole screen in both directions.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);

            mainLayout = (RelativeLayout) findViewById(R.id.hd_main_layout);
            stepLayout0 = (RelativeLayout) mainLayout.findViewById(R.id.hd_act_0);
            stepLayout1 = (RelativeLayout) mainLayout.findViewById(R.id.hd_act_1);
            stepLayout2 = (RelativeLayout) mainLayout.findViewById(R.id.hd_act_2);
            stepLayout3 = (RelativeLayout) mainLayout.findViewById(R.id.hd_act_3);

            // Resets per-screen state, because busy and loggedIn persist only within this
            // instance.
            previousStep = -1;
            busy = false;
            loggedIn = false;

            // StepLoadTask decides the first step off the UI thread; the panels stay in their
            // layout defaults until it reports back.
            new Thread(new StepLoadTask(this)).start();

            if (banner == null) {
                banner = mainLayout.findViewById(R.id.hd_bnr);
            }

            startGoldAnimation(stepLayout1);

            View act1Layout = mainLayout.findViewById(R.id.hd_act1_layout);
            View loading = mainLayout.findViewById(R.id.hd_act1_loading);
            View error = mainLayout.findViewById(R.id.hd_act1_error);
            EditText actMobileEdit = (EditText) mainLayout.findViewById(R.id.hd_edit_mobile);
            View actBack = mainLayout.findViewById(R.id.hd_act1_back);
            View rechargeButton = mainLayout.findViewById(R.id.hd_btn_recharge);

            TextView errorText = (TextView) error.findViewById(R.id.item_text);

            // Clearing focus keeps the mobile-number field from opening the keyboard when the
            // screen appears.
            actMobileEdit.clearFocus();
            rechargeButton.setClickable(true);
            rechargeButton.setOnClickListener(new RechargeClickListener(this, act1Layout, loading, actMobileEdit, errorText, error));

            actMobileEdit.setOnClickListener(new MobileClickListener(this));
            actMobileEdit.setOnEditorActionListener(new EditorActionListener(this, actMobileEdit, rechargeButton));

            actBack.setClickable(true);
            actBack.setOnClickListener(new BackClickListener(this, errorText, act1Layout, error, loading, actMobileEdit));

            startGoldAnimation(stepLayout1);

            View wxMomentsShare = mainLayout.findViewById(R.id.hd_act2_wx_moments);
            View wbShare = mainLayout.findViewById(R.id.hd_act2_wb);
            View qqzoneShare = mainLayout.findViewById(R.id.hd_act2_qqzone);
            final View act2Back = mainLayout.findViewById(R.id.hd_act2_back);

            if (runningImage == null) {
                runningImage = (ImageView) mainLayout.findViewById(R.id.hd_act2_running);
            }

            // Each share button is hidden or shown from the static flags before any listener is
            // attached.
            wxMomentsShare.setVisibility(shareVisibility[0] ? View.VISIBLE : View.GONE);
            wbShare.setVisibility(shareVisibility[1] ? View.VISIBLE : View.GONE);
            qqzoneShare.setVisibility(shareVisibility[2] ? View.VISIBLE : View.GONE);

            View.OnClickListener finishClickListener = new FinishClickListener(this);

            act2Back.setClickable(true);
            act2Back.setOnClickListener(finishClickListener);

            // With all three share targets hidden, the step 2 error view is shown instead, and the
            // buttons get no listeners.
            if (!(shareVisibility[0] || shareVisibility[1] || shareVisibility[2])) {

                showError(9, R.string.hd_no_share);

            } else {

                wxMomentsShare.setClickable(true);
                wxMomentsShare.setOnClickListener(new WxMomentsShareListener(this, wxMomentsShare));

                wbShare.setClickable(true);
                wbShare.setOnClickListener(new WbShareListener(this, wbShare));

                qqzoneShare.setClickable(true);
                qqzoneShare.setOnClickListener(new QqZoneShareListener(this, qqzoneShare));

            }

            // Step 3 offers login, login-with-sign and register; each listener receives only this
            // activity.
            View loginButton = stepLayout3.findViewById(R.id.hd_act3_login);
            View regButton = stepLayout3.findViewById(R.id.hd_act3_reg);
            View loginSignButton = stepLayout3.findViewById(R.id.hd_act3_login_sign);

            loginButton.setClickable(true);
            loginButton.setOnClickListener(new LoginClickListener(this));

            loginSignButton.setClickable(true);
            loginSignButton.setOnClickListener(new LoginSignClickListener(this));

            regButton.setClickable(true);
            regButton.setOnClickListener(new RegisterClickListener(this));

        } catch (Exception e) {
            // Errors are swallowed here, so onCreate always completes normally.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with ShareSDK.initSDK in onCreate.
        ShareSDK.stopSDK(this);
        super.onDestroy();
    }

    /**
     * Static, so background code can report a step without holding an instance. The message
     * carries what 18 and the step in arg1.
     */
    protected static void sendStepMessage(int step) {
        if (handler != null) {
            Message msg = Message.obtain();
            msg.what = 18;
            msg.arg1 = step;
            handler.sendMessage(msg);
        }
    }

    /**
     * Replaces any earlier receiver; passing null turns notifications off.
     */
    public static void setHandler(Handler handler) {
        HuodongActivity.handler = handler;
    }

    @Override
    protected void onResume() {
        // Set before super so the flag is already true while the platform finishes resuming.
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Synchronized so that calls from several callers cannot interleave their layout changes. Step
     * 1 stretches the main layout. Step 3 fills its texts according to login state. Any value
     * other than 0 to 3 hides all four panels.
     */
    final synchronized void showStep(int step) {
        switch (step) {
            case 1:
                // The cast assumes mainLayout sits in a FrameLayout; with another parent it throws
                // ClassCastException.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                if (lp != null) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mainLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    mainLayout.setLayoutParams(lp);
                }
                break;
            case 3:
                // Queues message 8 with no delay, before the step 3 texts are filled.
                sendDelayedMessage(8, null, 0, 0);
                View layout3 = mainLayout.findViewById(R.id.hd_act3_layout);
                View loginLayout = mainLayout.findViewById(R.id.hd_act3_Login_layout);
                // A logged-in user sees the login-result layout with the quantity. Otherwise the
                // banner and recharge-end texts are shown, using quantity and the recharge amount
                // from AppUtils.
                if (loggedIn) {
                    banner.setVisibility(View.GONE);
                    String t2 = getString(R.string.hd_act3_l_t2);
                    TextView textView = (TextView) mainLayout.findViewById(R.id.hd_act3_l_t2);
                    textView.setText(String.format(t2, quantity));
                    layout3.setVisibility(View.GONE);
                    loginLayout.setVisibility(View.VISIBLE);
                } else {
                    banner.setVisibility(View.VISIBLE);
                    layout3.setVisibility(View.VISIBLE);
                    loginLayout.setVisibility(View.GONE);
                    TextView t2 = (TextView) mainLayout.findViewById(R.id.hd_act3_t2);
                    TextView t3 = (TextView) mainLayout.findViewById(R.id.hd_act3_t3);
                    String t2s = getString(R.string.hd_recharge_end_1);
                    t2.setText(String.format(t2s, quantity));
                    String t3s = getString(R.string.hd_recharge_end_2);
                    int amount = AppUtils.getRechargeAmount();
                    t3.setText(String.format(t3s, amount));
                }
                break;
            default:
                break;
        }
        // Exactly one panel is visible when step is 0 to 3. For example, step 2 shows only
        // stepLayout2.
        stepLayout0.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        stepLayout1.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        stepLayout2.setVisibility(step == 2 ? View.VISIBLE : View.GONE);
        stepLayout3.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        // Saved for onKeyUp and for the result returned by finish.
        this.step = step;
    }

    /**
     * Queues, in this order: message 8, the caller's what code with the error TextView and string
     * id, then two what-2 messages after 10 ms, one for the step 2 layout (arg1 0) and one for the
     * error view (arg1 1).
     */
    final void showError(int what, int sid) {

        View error = mainLayout.findViewById(R.id.hd_act2_error);
        View layout = mainLayout.findViewById(R.id.hd_act2_layout);

        TextView tv = (TextView) error.findViewById(R.id.item_text);

        sendDelayedMessage(8, null, 0, 0);
        sendDelayedMessage(what, tv, sid, 0);
        sendDelayedMessage(2, layout, 0, 10);
        sendDelayedMessage(2, error, 1, 10);
    }

    /**
     * The delay is in milliseconds; 0 still goes through the queue and runs on a later loop pass,
     * not right away.
     */
    final void sendDelayedMessage(int what, Object obj, int arg1, int delay) {

        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        msg.arg1 = arg1;

        uiHandler.sendMessageDelayed(msg, delay);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // On step 1, if the banner is collapsed (laid-out height 0), Back expands it and
                // consumes the event instead of leaving the screen.
                if ((step == 1) && (banner.getHeight() <= 0)) {
                    setCollapsed(banner, false);
                } else {
                    b = super.onKeyUp(keyCode, event);
                }
                break;
            default:
                b = super.onKeyUp(keyCode, event);
                break;
        }
        return b;
    }

    @Override
    public void finish() {

        // The caller always gets RESULT_OK with the last shown step, which is -1 if no step was
        // ever shown.
        Intent i = new Intent();
        i.putExtra("EXTRA_ID_HUODONG_STEP", step);
        setResult(RESULT_OK, i);

        super.finish();
    }

    /**
     * The view must sit in a RelativeLayout, because its params are cast to
     * RelativeLayout.LayoutParams. Height 0 collapses it, and WRAP_CONTENT restores its natural
     * size. Nothing happens if the view has no params yet.
     */
    static void setCollapsed(View view, boolean collapsed) {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)
                view.getLayoutParams();
        if (rlp != null) {
            if (collapsed) {
                rlp.height = 0;
            } else {
                rlp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }
            view.setLayoutParams(rlp);
        }
    }

    /**
     * Expects a gold_anim child whose background is an AnimationDrawable; otherwise it throws.
     */
    private static void startGoldAnimation(View parent) {
        View imageView = parent.findViewById(R.id.gold_anim);
        AnimationDrawable goldAnimation = (AnimationDrawable) imageView.getBackground();
        goldAnimation.start();
    }

    /**
     * Static, so callers can check without a reference to an instance.
     */
    public static boolean isActivityResumed() {
        return resumed;
    }

}
