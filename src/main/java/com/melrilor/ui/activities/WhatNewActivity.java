/*
 * Shows a three-page introduction in a ViewPager, with three dot images as page indicators and a
 * rocket image on the first page that slides in from the left. onCreate inflates the pages, wires
 * the page-change, touch and button listeners, then starts a background thread with the rocket
 * view. startRocketAnim performs the slide and, because it changes views, has to run on the main
 * thread, where mainHandler posts. Any exception during setup finishes the activity.
 */
package com.melrilor.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.huohou.util.StatusBarUtils;
import com.melrilor.R;
import com.melrilor.model.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 新特性说明
 */
public class WhatNewActivity extends BaseActivity {
	private static final String TAG = WhatNewActivity.class.getSimpleName();

	ViewPager viewPager;

	//布局视图对象
	View galleryOne; //视图一对象
	View galleryTwo; //视图二对象
	View galleryThree; //视图三对象

	ImageView page0Dot, page1Dot, page2Dot; //页面选择指示图标

	Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(StatusBarUtils.isSupported()) {
			StatusBarUtils.applyTo(getWindow().getDecorView());
		}

		setContentView(R.layout.whatnewactivity);

		viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setOnPageChangeListener(new WhatsNewPageListener(this));
		
		page0Dot = (ImageView) findViewById(R.id.page0);
		page1Dot = (ImageView) findViewById(R.id.page1);
		page2Dot = (ImageView) findViewById(R.id.page2);

		try {
			LayoutInflater layoutInflater = getLayoutInflater();
			
			galleryOne = layoutInflater.inflate(R.layout.gallery_one, null);
			galleryTwo = layoutInflater.inflate(R.layout.gallery_two, null);
			galleryThree = layoutInflater.inflate(R.layout.gallery_three, null);

			View rocketView = galleryOne.findViewById(R.id.wn1_img8); //火箭的View

			galleryThree.findViewById(R.id.wn3_now_btn)
					.setOnClickListener(new NowButtonListener(this));

			//将inflate好的view加入列表，作为viewPager中page view来使用
			ArrayList<View> views = new ArrayList<View>();

			views.add(galleryOne);
			views.add(galleryTwo);
			views.add(galleryThree);

			ArrayList<String> tabs = new ArrayList<String>();

			// One tag per page, in the same order as the three page views above.
			tabs.add("tab0");
			tabs.add("tab1");
			tabs.add("tab2");

			//实例化adapter
			ViewPagerAdapter adapter = new ViewPagerAdapter(views, tabs);
			viewPager.setAdapter(adapter);

			viewPager.setOnTouchListener(new PagerTouchListener(this));
			
			// The rocket view is handed to a background thread, so any view work it triggers has
			// to be posted back to the main thread.
			new Thread(new RocketAnimRunnable(this,rocketView)).start();

		} catch (Exception e) {
			e.printStackTrace();
			finish(); // 出现异常则结束页面
		}
	}

	@Override
	protected final String getPageName() {
		return TAG;
	}

	/**
	 * 开始火箭动画<br />
	 */
	 public void startRocketAnim(View v) {
		AnimationSet animationSet = new AnimationSet(true); //动画集合
		animationSet.setInterpolator(new AccelerateDecelerateInterpolator());//设置先加速后减速的插值器
		//----下面设置位移动画----------------
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);
		// The slide starts one parent width to the left of the view and ends at the view's own
		// position, with no vertical movement. For example, in a 1080-pixel-wide parent the view
		// starts at -1080 and reaches 0 after 300 ms.
		translateAnimation.setDuration(300);
		animationSet.addAnimation(translateAnimation); //加入动画集合
		// The view is made visible before the animation starts. clearAnimation drops any run still
		// in progress, so each call restarts the slide from the left.
		v.setVisibility(View.VISIBLE);
		v.clearAnimation();
		v.startAnimation(animationSet);
	}
}
