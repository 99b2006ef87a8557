// Stand-in for Pangle's TTImage: an image asset by URL.
package com.bytedance.sdk.openadsdk;

public final class TTImage {
    private final String imageUrl;

    public TTImage(String imageUrl) { this.imageUrl = imageUrl; }

    public boolean isValid() { return imageUrl != null && !imageUrl.isEmpty(); }

    public String getImageUrl() { return imageUrl; }
}
