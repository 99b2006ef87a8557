package ad.config;

/**
 * Template control of a native ad (the "native_control" of the ad config): the chance of the top
 * layout, the skip countdown, the skip button size, closing by itself, and which parts take clicks.
 */
public final class NativeAdControl {
    private final float style;
    private final int skipTime;
    private final int closeSize;
    private final boolean autoClose;
    private final boolean icon, title, desc, img, cta;

    public NativeAdControl(float style, int skipTime, int closeSize, boolean autoClose,
                           boolean icon, boolean title, boolean desc, boolean img, boolean cta) {
        this.style = style;
        this.skipTime = skipTime;
        this.closeSize = closeSize;
        this.autoClose = autoClose;
        this.icon = icon;
        this.title = title;
        this.desc = desc;
        this.img = img;
        this.cta = cta;
    }

    /** The chance (0..1) of the top layout. */
    public float getStyle() { return style; }

    public int getSkipTime() { return skipTime; }

    public int getCloseSize() { return closeSize; }

    public boolean isAutoClose() { return autoClose; }

    public boolean isIconEnable() { return icon; }

    public boolean isTitleEnable() { return title; }

    public boolean isDescEnable() { return desc; }

    public boolean isImgEnable() { return img; }

    public boolean isCtaEnable() { return cta; }
}
