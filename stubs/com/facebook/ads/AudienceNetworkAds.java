// Stand-in for Meta Audience Network's AudienceNetworkAds: SDK start.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() { }

    public static void initialize(Context context) { }
}
