// Stand-in for Pangle's TTFeedAd: a large-image feed ad (image mode 3) whose texts come from its
// code id and whose images are a plain pixel; registered views report clicks and, once laid out,
// the impression.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

public class TTFeedAd implements TTNativeAd {
    private static final String PIXEL = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYsGQdAAOqAeMAb3cMAAAAAElFTkSuQmCC";
    private final Context context;
    private final String codeId;
    private boolean shown;

    TTFeedAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public String getTitle() { return "Pangle " + codeId; }

    public String getDescription() { return "Sponsored content of " + codeId; }

    public String getButtonText() { return "Download"; }

    public TTImage getIcon() { return new TTImage(PIXEL); }

    public View getAdLogoView() {
        // The logo is a plain coloured image from Fill.color of the code id, not the ad logo that
        // Pangle returns.
        ImageView logo = new ImageView(context);
        logo.setImageDrawable(new ColorDrawable(adstub.Fill.color(codeId)));
        return logo;
    }

    /**
     * Fixed at 3 here for every ad, whereas Pangle gives the mode of the loaded creative.
     */
    @Override
    public int getImageMode() { return 3; }

    @Override
    public View getAdView() { return null; }

    @Override
    public List<TTImage> getImageList() { return Collections.singletonList(new TTImage(PIXEL)); }

    public void registerViewForInteraction(ViewGroup container, View creativeView, AdInteractionListener listener) {
        registerViewForInteraction(container, Collections.<View>emptyList(), Collections.singletonList(creativeView), listener);
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener) {
        for (View view : clickViews) view.setOnClickListener(v -> listener.onAdClicked(v, this));
        for (View view : creativeViews) view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        container.post(() -> {
            if (shown) return;
            shown = true;
            listener.onAdShow(this);
        });
    }
}
