package com.melrilor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver whose handler only builds a text message from the received intent.
 */
public class ProxyChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new StringBuilder("Proxy change receiver called: ").append(intent.toString());
    }

}
