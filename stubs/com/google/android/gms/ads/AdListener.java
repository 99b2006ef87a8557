// Stand-in for Google Mobile Ads' AdListener: the events of one ad, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdFailedToLoad(LoadAdError error) { }

    public void onAdOpened() { }

    public void onAdImpression() { }

    public void onAdClicked() { }

    public void onAdClosed() { }
}
