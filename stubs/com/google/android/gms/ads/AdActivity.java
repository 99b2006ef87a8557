// Stand-in for Google Mobile Ads' AdActivity: the full-screen page of an interstitial (the shared page).
package com.google.android.gms.ads;

public class AdActivity extends adstub.FullScreenAdActivity { }
