/*
 * Reports whether the system's active network is connected, using the application context. A
 * missing ConnectivityManager or no active network both give false.
 */
package com.peldevo.tomato.common.net.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.base.BaseApplication;

public final class NetworkChecker {
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
