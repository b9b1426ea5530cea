/*
 * Checks that ProxyChangeReceiver is among the receivers the application holds for
 * Proxy.PROXY_CHANGE_ACTION. It then sends that broadcast and idles the main looper so the
 * receiver runs; an exception from it fails the test.
 */
package com.melrilor.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxyChangeReceiverTest {

	@Test
	public void proxyChangeReachesTheManifestReceiver() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Proxy.PROXY_CHANGE_ACTION);
		boolean found = false;
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(intent)) {
			found |= r instanceof ProxyChangeReceiver;
		}
		assertTrue(found);
		app.sendBroadcast(intent);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
