/*
 * Gathers share fields as string pairs in one map, then hands the whole map to ShareSDK.share in
 * show. Each setter stores its value under its own key and overwrites any earlier value. The
 * boolean that share returns picks which callback method runs; with no callback set, the outcome
 * is dropped. Values set after show count only for a later show.
 */
package com.melrilor.share;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;

/**
 * Collects what a share carries and hands it to ShareSDK; the outcome goes to the callback.
 */
public class ShareHelper {

	public interface Callback {
		void onComplete();

		void onError();
	}

	/**
	 * The map is never cleared, so a second show resends every value set before, plus any new
	 * ones.
	 */
	private final Map<String, String> params = new HashMap<String, String>();
	private Callback callback;

	private void put(String key, String value) {
		// A null value is stored as given, since HashMap allows it.
		params.put(key, value);
	}

	public void setTitle(String title) { put("title", title); }

	public void setTitleUrl(String titleUrl) { put("titleUrl", titleUrl); }

	public void setWxText(String wxText) { put("wxText", wxText); }

	public void setLinkUrl(String linkUrl) { put("linkUrl", linkUrl); }

	public void setText(String text) { put("text", text); }

	public void setImagePath(String imagePath) { put("imagePath", imagePath); }

	public void setImageUrl(String imageUrl) { put("imageUrl", imageUrl); }

	public void setUrl(String url) { put("url", url); }

	public void setComment(String comment) { put("comment", comment); }

	public void setSite(String site) { put("site", site); }

	public void setSiteUrl(String siteUrl) { put("siteUrl", siteUrl); }

	public void setVenueName(String venueName) { put("venueName", venueName); }

	public void setVenueDescription(String venueDescription) { put("venueDescription", venueDescription); }

	public void setUserName(String userName) { put("userName", userName); }

	/** Authorises through the web page instead of an installed client. */
	public void disableSSOWhenAuthorize() { put("sso", "false"); }

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		boolean shared = ShareSDK.share(context, params);
		if (callback != null) {
			// When a callback is set, exactly one of its two methods runs for each show.
			if (shared) callback.onComplete(); else callback.onError();
		}
	}
}
