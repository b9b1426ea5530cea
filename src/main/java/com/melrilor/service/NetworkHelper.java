package com.melrilor.service;

import android.net.ConnectivityManager;

final class NetworkHelper {
	final ConnectivityManager connectivityManager;

	NetworkHelper(ConnectivityManager connectivityManager) {
		this.connectivityManager = connectivityManager;
	}
}
