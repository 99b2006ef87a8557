/*
 * Base for native ad models that are drawn into app views. Subclasses fill the title, description,
 * icon, image, call-to-action and ad-choices views from their ad data, register the views that
 * react to interaction, and report their template type.
 */
package ads.model.interstitial;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import ad.config.AdIdConfig;
import ad.config.NativeAdControl;

import java.util.List;

public abstract class BaseNativeAd extends AdModel {

    public BaseNativeAd(String adPosition, AdIdConfig config) {
        super(adPosition, config);
    }

    public abstract void bindAdChoices(Context context, View view, FrameLayout adChoicesViewContainer);

    public abstract void bindCallToAction(View view, View tipTextView);

    public abstract void bindIcon(View view, View imageView);

    public abstract void bindTitle(View adWrapper, View tipTextView);

    public abstract void bindDescription(View view, View tipTextView);

    public abstract void bindImage(View adWrapper, View tipImageView);

    public abstract void registerClickableViews(View adWrapper, List<? extends View> clickableImageViews);

    /**
     * PangleFeedAd relies on bindCallToAction having run first, because this registers the
     * call-to-action view that it stored.
     */
    public abstract void registerInteraction(View layout);

    public abstract NativeAdControl getTemplateType();
}
