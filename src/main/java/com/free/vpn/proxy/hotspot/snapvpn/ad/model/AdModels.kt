package com.free.vpn.proxy.hotspot.snapvpn.ad.model

// The ad model names that MainAdLoader uses for the two ad kinds.
typealias NativeAd = ads.model.interstitial.BaseNativeAd
typealias InterstitialAd = ads.model.interstitial.BaseInterstitialAd
