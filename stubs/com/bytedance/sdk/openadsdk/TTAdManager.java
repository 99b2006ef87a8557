// Stand-in for Pangle's TTAdManager: makes the loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdManager {
    TTAdManager() { }

    public TTAdNative createAdNative(Context context) { return new TTAdNative(context); }
}
