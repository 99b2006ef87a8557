// Stand-in for Pangle's TTFullScreenVideoActivity: the full-screen page of a video ad (the shared page).
package com.bytedance.sdk.openadsdk.activity;

public class TTFullScreenVideoActivity extends adstub.FullScreenAdActivity { }
