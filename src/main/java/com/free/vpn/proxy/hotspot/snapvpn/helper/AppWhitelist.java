/*
 * Opens a package's store listing from outside any activity.
 */
package com.free.vpn.proxy.hotspot.snapvpn.helper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.base.BaseApplication;

public final class AppWhitelist {
    // The store page of the package: the store app, else the store's web page.
    public static void openStorePage(String packageName) {
        // An application context, not an activity, starts these intents, so each needs
        // FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        Context context = BaseApplication.getContext();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // If no app handles the web address either, this second call's
            // ActivityNotFoundException reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
