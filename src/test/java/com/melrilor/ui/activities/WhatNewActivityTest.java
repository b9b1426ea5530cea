/*
 * Robolectric tests for the three-page what's-new pager. The tests check the row of dots whose
 * drawable marks the current page, and a rocket image on page one that starts invisible and slides
 * in. They also check the ways out: swiping past the last page or pressing the button on page
 * three finishes the activity.
 */
package com.melrilor.ui.activities;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melrilor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class WhatNewActivityTest {

	/**
	 * Returns the drawable resource the dot's ImageView was created from, so a test can tell
	 * page_now from page.
	 */
	private static int dot(WhatNewActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Sends down, move and up at y 100 over 100 ms. Going from x 200 to x 20 drags left, toward
	 * the next page.
	 */
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, to, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void opensOnTheFirstPageAndTheRocketSlidesIn() throws Exception {
		WhatNewActivity a = Robolectric.buildActivity(WhatNewActivity.class).setup().get();
		assertEquals(0, a.viewPager.getCurrentItem());
		assertEquals(3, a.viewPager.getAdapter().getCount());
		assertEquals(R.drawable.page_now, dot(a, R.id.page0));
		assertEquals(R.drawable.page, dot(a, R.id.page1));
		View rocket = a.galleryOne.findViewById(R.id.wn1_img8);
		assertEquals(View.INVISIBLE, rocket.getVisibility());
		// Polls up to 100 times, letting both the wall clock and the main looper move 10 ms per
		// pass, so the slide-in gets about one second of either.
		for (int i = 0; i < 100 && rocket.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		assertEquals(View.VISIBLE, rocket.getVisibility());
	}

	@Test
	public void pagingMovesTheDotAndTheLastPageCloses() {
		WhatNewActivity a = Robolectric.buildActivity(WhatNewActivity.class).setup().get();
		// The same swipe that closes the screen on the last page must not close it on page one.
		swipe(a.viewPager, 200, 20);
		assertFalse(a.isFinishing());
		a.viewPager.setCurrentItem(2);
		assertEquals(R.drawable.page, dot(a, R.id.page0));
		assertEquals(R.drawable.page_now, dot(a, R.id.page2));
		swipe(a.viewPager, 200, 20);
		assertTrue(a.isFinishing());

		WhatNewActivity b = Robolectric.buildActivity(WhatNewActivity.class).setup().get();
		b.galleryThree.findViewById(R.id.wn3_now_btn).performClick();
		assertTrue(b.isFinishing());
	}
}
