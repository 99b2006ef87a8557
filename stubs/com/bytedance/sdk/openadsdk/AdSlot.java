// Stand-in for Pangle's AdSlot: the code id (ad unit) of a request.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;

    private AdSlot(String codeId) { this.codeId = codeId; }

    public String getCodeId() { return codeId; }

    public static final class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdSlot build() { return new AdSlot(codeId); }
    }
}
