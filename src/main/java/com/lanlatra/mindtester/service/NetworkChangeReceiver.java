package com.lanlatra.mindtester.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlatra.mindtester.activity.MainActivity;
import com.lanlatra.mindtester.common.NetworkUtil;

/**
 * Registered by MainActivity for connectivity changes: tells it whether the device is connected.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MainActivity.InternetError(NetworkUtil.getConnectivityStatus(context));
    }
}
