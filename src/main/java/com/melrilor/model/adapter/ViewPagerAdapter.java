/*
 * Serves a fixed list of already-built views to a pager. Each page is added to the container when
 * the pager asks for it and removed again when the pager drops it, and the page's key object is
 * the view itself. Titles come from the tab list at the same index.
 */
package com.melrilor.model.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over the given views, titled by the tab names in the same order.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> views;
	private final List<String> tabs;

	public ViewPagerAdapter(List<View> views, List<String> tabs) {
		this.views = views;
		this.tabs = tabs;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as its own key, so identity is the whole test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The tab list must be at least as long as the view list, or this index throws.
		return tabs.get(position);
	}
}
