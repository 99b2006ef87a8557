// Stand-in for Google Mobile Ads' formats.NativeAdOptions: where the SDK would put its AdChoices icon.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
    private NativeAdOptions() { }

    public static final class Builder {
        public Builder setAdChoicesPlacement(int placement) { return this; }

        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
