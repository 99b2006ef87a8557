// Stand-in for Pangle's TTAdSdk: SDK start and its ad manager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() { }

    public static void init(Context context, TTAdConfig config) { }

    public static TTAdManager getAdManager() { return MANAGER; }
}
