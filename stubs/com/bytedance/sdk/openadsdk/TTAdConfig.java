// Stand-in for Pangle's TTAdConfig: the app id and privacy switches given at SDK start.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    private TTAdConfig() { }

    public static final class Builder {
        public Builder appId(String appId) { return this; }

        public Builder supportMultiProcess(boolean support) { return this; }

        public Builder coppa(int coppa) { return this; }

        public TTAdConfig build() { return new TTAdConfig(); }
    }
}
