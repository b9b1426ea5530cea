/*
 * Asks the package manager which activities answer the home intent and stores their package names
 * on the service, replacing any earlier list. IdleTask reads that list to decide whether the
 * button may stay on screen.
 */
package com.melrilor.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the packages of the home screens, where the button may show.
 */
final class HomeScreensTask implements Runnable {
	final FloatingVoiceService service;

	HomeScreensTask(FloatingVoiceService service) {
		this.service = service;
	}

	@Override
	public void run() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		List<String> names = new ArrayList<String>();
		for (ResolveInfo info : service.getPackageManager().queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
			names.add(info.activityInfo.packageName);
		}
		// The list is filled first and then assigned whole.
		service.packageNames = names;
	}
}
