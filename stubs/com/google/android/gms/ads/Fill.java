// Part of the Google Mobile Ads stand-in: the ad server's answer to a load (the shared one) and its AdMob forms.
package com.google.android.gms.ads;

public final class Fill extends adstub.Fill {
    public static final String ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    private Fill() { }

    public static LoadAdError noFill() { return new LoadAdError(3, "No fill."); }
}
