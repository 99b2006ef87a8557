// Stand-in for Google Mobile Ads' MobileAds: initialisation and the request configuration.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = RequestConfiguration.builder().build();

    private MobileAds() { }

    public static void initialize(Context context) { }

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }
}
