/* Stand-in for ShareSDK (a share and sign-in service, not rebuilt): lets the app's code run. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.Map;

public class ShareSDK {

	private static boolean initialized = false;

	public static synchronized void initSDK(Context context) {
		initialized = true;
	}

	public static synchronized void stopSDK(Context context) {
		initialized = false;
	}

	/**
	 * Reports a share as done when the SDK is started and the share carries a text and a link;
	 * nothing is sent anywhere.
	 */
	public static synchronized boolean share(Context context, Map<String, String> params) {
		return initialized && params.get("text") != null && params.get("url") != null;
	}
}
