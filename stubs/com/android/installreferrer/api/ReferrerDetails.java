// Stand-in for the Play Install Referrer library's ReferrerDetails: the referrer values in a Bundle.
package com.android.installreferrer.api;

import android.os.Bundle;

public class ReferrerDetails {
    static final String KEY_INSTALL_REFERRER = "install_referrer";
    static final String KEY_REFERRER_CLICK_TIMESTAMP = "referrer_click_timestamp_seconds";
    static final String KEY_INSTALL_BEGIN_TIMESTAMP = "install_begin_timestamp_seconds";
    static final String KEY_REFERRER_CLICK_TIMESTAMP_SERVER = "referrer_click_timestamp_server_seconds";
    static final String KEY_INSTALL_BEGIN_TIMESTAMP_SERVER = "install_begin_timestamp_server_seconds";
    static final String KEY_INSTALL_VERSION = "install_version";
    static final String KEY_GOOGLE_PLAY_INSTANT = "google_play_instant";

    private final Bundle mOriginalBundle;

    public ReferrerDetails(Bundle bundle) {
        mOriginalBundle = bundle;
    }

    public String getInstallReferrer() {
        return mOriginalBundle.getString(KEY_INSTALL_REFERRER);
    }

    public long getReferrerClickTimestampSeconds() {
        return mOriginalBundle.getLong(KEY_REFERRER_CLICK_TIMESTAMP);
    }

    public long getInstallBeginTimestampSeconds() {
        return mOriginalBundle.getLong(KEY_INSTALL_BEGIN_TIMESTAMP);
    }

    public long getReferrerClickTimestampServerSeconds() {
        return mOriginalBundle.getLong(KEY_REFERRER_CLICK_TIMESTAMP_SERVER);
    }

    public long getInstallBeginTimestampServerSeconds() {
        return mOriginalBundle.getLong(KEY_INSTALL_BEGIN_TIMESTAMP_SERVER);
    }

    public String getInstallVersion() {
        return mOriginalBundle.getString(KEY_INSTALL_VERSION);
    }

    public boolean getGooglePlayInstantParam() {
        return mOriginalBundle.getBoolean(KEY_GOOGLE_PLAY_INSTANT);
    }
}
