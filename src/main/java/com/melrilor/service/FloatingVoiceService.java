/*
 * Shows a draggable voice button as an overlay window above other apps, and keeps that window in
 * step with a stored preference and with start commands. onCreate builds the view tree, its
 * animations and the window parameters, then restores the saved position and adds the window when
 * voice is enabled. onStartCommand turns the overlay on (operation 100, also the default) or off
 * (101). The overlay state lives in static fields, so it is shared by every instance: viewAdded,
 * overlayContainer, windowManager, windowParams and the screen limits. Delayed work is posted to a
 * main-looper handler, and an idle task runs on a daemon Timer while the view is attached.
 */
package com.melrilor.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrilor.R;
import com.melrilor.ui.components.VoiceInput;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FloatingVoiceService extends Service {
	/**
	 * Daemon timer that runs IdleTask while the overlay is attached; cancelTimer clears it to
	 * null.
	 */
	private Timer timer = null;
	private ActivityManager activityManager;
	Animation idleAnimation = null;
	static final String TAG = FloatingVoiceService.class.getSimpleName();
	/**
	 * Cached display density; -1 means dpToPx has not read it yet.
	 */
	public static float density = -1f;
	private SharedPreferences prefs = null;
	/**
	 * Largest x and y for the window's top-left corner (screen size minus the 48dp button),
	 * computed once per process; -1 means not yet computed.
	 */
	private static int maxX = -1;
	private static int maxY = -1;

	static boolean voiceEnabled = false;

	/**
	 * True only between a successful windowManager.addView and the matching removeView;
	 * addFloatView and removeFloatView check it so the container is never added or removed twice.
	 */
	static boolean viewAdded = false; 
	static RelativeLayout overlayContainer = null;
	RelativeLayout rootView;
	RelativeLayout buttonLayout;
	
	static WindowManager windowManager;
	static WindowManager.LayoutParams windowParams;

	/**
	 * Scaled touch slop from ViewConfiguration, read once; -1 until onCreate fills it.
	 */
	static int touchSlop = -1;
	/**
	 * Two worker threads shared by every instance; onCreate submits HomeScreensTask here so it
	 * runs off the main thread.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(2);
	static boolean dragging = false;
	static VoiceInput voiceInput = null;
	AnimationSet pulseAnimation;
	List<String> packageNames = null;
	
	View titleView = null;
	ImageView ringView = null;
	RotateAnimation rotateAnimation = null;

	/**
	 * Bound to the main looper, so every posted runnable and message runs on the UI thread, where
	 * the window and views may be touched.
	 */
	Handler handler = new FloatHandler(this, Looper.getMainLooper());
	/**
	 * The runnables are kept as single instances so removeCallbacks can find and cancel an earlier
	 * post of the same object.
	 */
	Runnable showRunnable = new ShowRunnable(this);
	Runnable hideRunnable = new HideRunnable(this);
	Runnable updateRunnable = new UpdateRunnable(this);
	Runnable fadeRunnable = new FadeRunnable(this);

	/**
	 * Cancels any pending show and posts a new one, so calls made within 60 ms of each other
	 * collapse into one run, 60 ms after the last call.
	 */
	static void scheduleShow(FloatingVoiceService service) {
		service.handler.removeCallbacks(service.showRunnable);
		service.handler.postDelayed(service.showRunnable, 60);
	}

	/**
	 * Same collapsing as scheduleShow, with a 300 ms delay: each new call pushes the fade back.
	 */
	static void scheduleFade(FloatingVoiceService service) {
		service.handler.removeCallbacks(service.fadeRunnable);
		service.handler.postDelayed(service.fadeRunnable, 300);
	}

	/**
	 * Posts a new runnable on every call and cancels nothing, so several drag ends in quick
	 * succession each run once.
	 */
	static void scheduleDragEnd(FloatingVoiceService service) {
		service.handler.postDelayed(new DragEndRunnable(service), 60);
	}

	/**
	 * Collapses bursts of update requests into one run, 10 ms after the last request.
	 */
	static void scheduleUpdate(FloatingVoiceService service) {
		service.handler.removeCallbacks(service.updateRunnable);
		service.handler.postDelayed(service.updateRunnable, 10);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// Cleared before removeOverlay drops any container left from an earlier instance, so
			// the new container starts as not attached.
			viewAdded = false;
			executor.submit(new HomeScreensTask(this));
			ensureWindowManager();
			removeOverlay();
			overlayContainer = new RelativeLayout(getApplicationContext());
			rootView = (RelativeLayout) View.inflate(this, R.layout.voice_floating, overlayContainer);
			rootView.setClipChildren(false);
			rootView.setClipToPadding(false);
			buttonLayout = (RelativeLayout) rootView.findViewById(R.id.voice_btn_layout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new RelativeLayout.LayoutParams(dpToPx(48), dpToPx(48));
			}
		
			// Example: a 1080 px wide screen at density 3 gives maxX = 1080 - 144 = 936.
			if (maxX < 0) {
				maxX = (int) getScreenWidth(windowManager) - dpToPx(48);
			}
			if (maxY < 0) {
				// Before API 13, Display.getSize is not available, so the height comes from the
				// older getHeight.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
					maxY = windowManager.getDefaultDisplay().getHeight() - dpToPx(48);
				} else {
					Point size = new Point();
					windowManager.getDefaultDisplay().getSize(size);
					maxY = size.y - dpToPx(48);
				}
			}
			if (rotateAnimation == null) {
				rotateAnimation = new RotateAnimation(0f, 359f,  
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(2000);
				rotateAnimation.setInterpolator(new LinearInterpolator());
				// A repeat count of 3 gives four passes of 2000 ms, so the title spins for about 8
				// seconds.
				rotateAnimation.setRepeatCount(3);
				rotateAnimation.setAnimationListener(new RotateListener(this));
			}
			if (titleView == null) {
				titleView = rootView.findViewById(R.id.voice_t);
			}
			if (titleView != null) {
				titleView.clearAnimation();
				titleView.startAnimation(rotateAnimation);
			}
			if (ringView == null) {
				ringView = (ImageView) rootView.findViewById(R.id.voice_ring);
			}
			if (pulseAnimation == null) {
				// With true, the set shares its interpolator with its children; scale and fade
				// then run together for 800 ms and restart forever, giving a ring that grows from
				// 1.2x to 6x while fading out.
				pulseAnimation = new AnimationSet(true);
				pulseAnimation.setDuration( 800 );
				pulseAnimation.setInterpolator(new LinearInterpolator());
				final float minScale = 1.2f, maxScale = 6f;
				ScaleAnimation scaleAnimation = new ScaleAnimation(minScale, maxScale, minScale, maxScale,
						ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
				scaleAnimation.setRepeatMode(Animation.RESTART);
				scaleAnimation.setRepeatCount(Animation.INFINITE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setRepeatMode(Animation.RESTART);
				alphaAnimation.setRepeatCount(Animation.INFINITE);
				pulseAnimation.addAnimation(scaleAnimation);
				pulseAnimation.addAnimation(alphaAnimation);
			}
			windowParams = new WindowManager.LayoutParams();
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			windowParams.format = PixelFormat.TRANSPARENT;
			windowParams.gravity = Gravity.TOP | Gravity.LEFT;
			windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			// NOT_FOCUSABLE keeps key input with the app behind. NOT_TOUCH_MODAL lets touches
			// outside the button's bounds go to the windows below.
			windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			// restore position X/Y
			int x = getPrefs().getInt("HD_TWC_FLOAT_X", -9999);
			int y = getPrefs().getInt("HD_TWC_FLOAT_Y", maxY / 2);
			// -9999 marks "no saved x". The default is a third of the screen width minus 16dp,
			// e.g. 1080 / 3 - 48 = 312 at density 3.
			if (x == -9999) {
				x = (int) getScreenWidth(windowManager) / 3 - dpToPx(16);
			}
			// keep the window within the screen bounds
			if (x < 0) x = dpToPx(8); else if (x > maxX) x = maxX;
			if (y< 0) y = dpToPx(8); else if (y > maxY) y = maxY;
			windowParams.x = x;
			windowParams.y = y;
			// Computed once per process, since the field is static.
			if (touchSlop < 0) touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
			buttonLayout.setOnTouchListener(new TouchListener(this));
			
			// The preference defaults to false, so a fresh install shows nothing until the
			// preference is set or operation 100 arrives.
			voiceEnabled = isVoiceFloatEnabled();
			if (!viewAdded && voiceEnabled) {
				try {
					addFloatView();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				// Removing any pending 200 before sending it keeps at most one such message
				// queued.
				handler.removeMessages(200);
				handler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		try {
			cancelTimer();
			removeFloatView();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int operation = intent.getIntExtra("operation", 100);
			intent.removeExtra("operation");
			switch(operation) {
			// 100 is also the default when the extra is absent, so a plain start intent enables
			// the overlay.
			case 100:
				voiceEnabled = true;
				handler.removeMessages(200);
				handler.sendEmptyMessage(200);
				break;
			case 101:
				// Pending 200 messages are dropped first, so none of them runs after the view has
				// been removed.
				handler.removeMessages(200);
				voiceEnabled = false;
				try {
					removeFloatView();
					// Operation 100 starts a new idle timer when it adds the view again.
					cancelTimer();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	/**
	 * Rounds half up. For example, 48dp at density 2.75 gives 132 + 0.5, which truncates to 132,
	 * and 16dp at 1.5 gives 24.
	 */
	private static int dpToPx(float dp) {
		if (density < 0)
			density = Resources.getSystem().getDisplayMetrics().density;
		return (int)(dp * density + 0.5f);
	}	

	private float getScreenWidth(WindowManager winManager) {
		float screenWidth;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			winManager.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		} else {
			screenWidth = winManager.getDefaultDisplay().getWidth();
		}
		return screenWidth;
	}

	/**
	 * Clamps the window position to the screen and forces WRAP_CONTENT size. When isAdded is
	 * false, it also resets the button visuals before the window is shown. A 0 in either
	 * coordinate counts as unset and reloads both from prefs. Out-of-range values fall back
	 * differently from onCreate: x above maxX becomes maxX / 2 - 48dp (936 / 2 - 144 = 324 at
	 * density 3), and y above maxY becomes maxY / 2.
	 */
	private void applyFloatState(boolean isAdded) {
		int x = 0;
		int y = 0;
		if (windowParams != null) {
			x = windowParams.x;
			y = windowParams.y;
			if (x == 0 || y == 0) {
				x = getPrefs().getInt("HD_TWC_FLOAT_X", -9999);
				y = getPrefs().getInt("HD_TWC_FLOAT_Y", maxY / 2);
			}
			// A saved x of -9999 (the "no value" default) is negative here and so becomes 8dp.
			if (x < 0) {
				x = dpToPx(8);
			} else if (x > maxX) {
				x = maxX / 2 - dpToPx(48);
			}
			if (y< 0) {
				y = dpToPx(8);
			} else if (y > maxY) {
				y = maxY / 2;
			}
			windowParams.x = x;
			windowParams.y = y;
			if (windowParams.width != WindowManager.LayoutParams.WRAP_CONTENT) windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			if (windowParams.height != WindowManager.LayoutParams.WRAP_CONTENT) windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
		if (!isAdded) {
			if (ringView != null) {
				if (ringView.getVisibility() != ImageView.GONE) {
					ringView.clearAnimation();
					ringView.setVisibility(ImageView.GONE);
				}
			}
			// The button's offsets are left alone while dragging, so the view does not jump under
			// the finger.
			if (!dragging && buttonLayout != null) {
				if (ViewCompat.getX(buttonLayout) != 0f) ViewCompat.setX(buttonLayout, 0);
				if (ViewCompat.getY(buttonLayout) != 0f) ViewCompat.setY(buttonLayout, 0);
				if (buttonLayout.getVisibility() != View.VISIBLE) buttonLayout.setVisibility(View.VISIBLE);
			} 
		} 
	}
	
	final void removeFloatView() {
		// The flag is cleared only after removeView returns. If removeView throws, viewAdded stays
		// true and the exception goes to the caller.
		if (viewAdded && overlayContainer != null) {
			ensureWindowManager();
			applyFloatState(viewAdded);
			windowManager.removeView(overlayContainer);
			viewAdded = false;
		}	
	}

	final void addFloatView() {
		if (!viewAdded) {
			// Applying the state with viewAdded false resets the ring and button before the window
			// becomes visible.
			if (!viewAdded && voiceEnabled) {
				applyFloatState(viewAdded);
				ensureWindowManager();
				windowManager.addView(overlayContainer, windowParams);
				viewAdded = true;
			}
			if (viewAdded) {
				try {
					// Any earlier timer is cancelled, so only one IdleTask schedule exists. It
					// first fires after 600 ms, then every 30 s.
					if (timer != null) cancelTimer();
					timer = new Timer(true);
					timer.schedule(new IdleTask(this), 600, 30000);
				} catch (Exception e) {
			        e.printStackTrace();
				}
			}
		}	
	}
	
	/**
	 * Removes whatever container is held, attached or not. The failure when it was never attached
	 * is caught, and the reference is always dropped.
	 */
	private void removeOverlay() {
		if (overlayContainer != null) {
			try {
				ensureWindowManager();
				windowManager.removeView(overlayContainer);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
			overlayContainer = null;
		}
	}

	private void cancelTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean stopService(Intent name) {
		// Detaches the overlay before the base class handles the stop request.
		removeOverlay();
		return super.stopService(name);
	}
	
	private void ensureWindowManager() {
		if (windowManager == null) {
			windowManager = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
		}
	}
	
	final SharedPreferences getPrefs() {
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return prefs;
	}
	
	final ActivityManager getActivityManager() {
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		return activityManager;
	}
	
	public final boolean isVoiceFloatEnabled() {
		return getPrefs().getBoolean("BrowserVoiceFloatWindow", false);
	}
	
	/**
	 * Returns true if the foreground entry contains activityName or this app's package name as a
	 * substring. On API 21 and later it checks each package of the first running app process;
	 * before that it checks the class name of the top task's top activity. Any exception, such as
	 * an empty list, gives false.
	 */
	public final boolean isTopActivity(String activityName) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				for (String packageName : getActivityManager().getRunningAppProcesses().get(0).pkgList) {
					if (packageName.contains(activityName) || packageName.contains(getPackageName())) return true;
				}
			} else {
				List<ActivityManager.RunningTaskInfo> taskInfo = getActivityManager().getRunningTasks(1);
				ActivityManager.RunningTaskInfo runningTaskInfo = taskInfo.get(0);
				ComponentName component = runningTaskInfo.topActivity;
				return component.getClassName().contains(activityName) || component.getClassName().contains(getPackageName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static void stopVoiceRecognition() {
		if (voiceInput != null) {
			try {
				// A recognizer that is listening is stopped; otherwise it is cancelled. Errors are
				// only printed.
				if (voiceInput.recognizer.isListening()) voiceInput.recognizer.stopListening(); 
				else voiceInput.recognizer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public final void postResult(int action, String term) {
		// A delay of 0 still queues the task, so it runs on the main thread after the current
		// message finishes, even when called from a worker thread.
		handler.postDelayed(new PostTask(this, action, term), 0);
	}
	
	public static int getNetworkType(final Context context) {
		int netType = -1; // -1: no active network 0: other 1: mobile 2: wifi 3: bluetooth
		if (context == null) return netType;
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = (connMgr == null)? null: connMgr.getActiveNetworkInfo();
		// The checks run in rising priority, each able to overwrite the last: other, mobile, wifi,
		// bluetooth. With both mobile and wifi connected, the result is 2. CONNECTING counts the
		// same as CONNECTED.
		if (activeNetInfo != null && activeNetInfo.isAvailable()) {
			NetworkInfo mobNetInfo = (connMgr == null)? null: connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = (connMgr == null)? null: connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			State mobNet = (mobNetInfo == null)? null: mobNetInfo.getState();
			State wifiNet = (wifiNetInfo == null)? null: wifiNetInfo.getState();
			
			if (mobNet != null && (mobNet == State.CONNECTED || mobNet == State.CONNECTING)) {
				netType = 1;
			} else {
				netType = 0;
			}
			if (wifiNet != null && (wifiNet == State.CONNECTED || wifiNet == State.CONNECTING)) {
				netType = 2;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// connMgr cannot be null here, because a null manager leaves activeNetInfo null
				// and skips this block.
				NetworkInfo bluetoothNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
				State bluetoothNet = (bluetoothNetInfo == null)? null: bluetoothNetInfo.getState();
				if (bluetoothNet != null && (bluetoothNet == State.CONNECTED || bluetoothNet == State.CONNECTING)) {
					netType = 3;
				}
			}
		}
		return netType;
	}
	
}
