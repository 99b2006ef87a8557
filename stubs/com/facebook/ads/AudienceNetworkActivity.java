// Stand-in for Meta Audience Network's AudienceNetworkActivity: the full-screen page of an interstitial (the shared page).
package com.facebook.ads;

public class AudienceNetworkActivity extends adstub.FullScreenAdActivity { }
