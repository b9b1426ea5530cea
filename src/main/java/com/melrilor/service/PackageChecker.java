package com.melrilor.service;

final class PackageChecker {
	final FloatingVoiceService service;
	final String activityName;

	PackageChecker(FloatingVoiceService service, String activityName) {
		this.service = service;
		this.activityName = activityName;
	}
}
