/*
 * Native ad model that copies a loaded TTFeedAd's title, description, button text, logo, icon and
 * main image into views supplied by the caller. Binding also collects state: bindCallToAction
 * keeps the call-to-action TextView, and bindImage adds the view showing the creative to
 * clickableViews. registerInteraction uses the stored call-to-action view, and
 * registerClickableViews uses the collected list, so binding must come first for those views to be
 * included. Both register the single interactionListener, which turns clicks and shows into the
 * AdModel click and impression hooks.
 */
package ads.model.interstitial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;

import ad.config.AdIdConfig;
import ad.config.NativeAdControl;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PangleFeedAd extends BaseNativeAd {
    /**
     * Set by setFeedAd; every method checks it for null before reading ad data.
     */
    public TTFeedAd feedAd;
    /**
     * Stored by bindCallToAction; registerInteraction registers nothing while this is null.
     */
    public TextView callToActionView;
    /**
     * Filled by bindImage with the view that shows the creative, then handed to the SDK by
     * registerClickableViews.
     */
    public final ArrayList<View> clickableViews = new ArrayList<>();
    /**
     * Clicks on the click views (onAdClicked) and on the creative views (onAdCreativeClick) are
     * both tracked.
     */
    public final TTNativeAd.AdInteractionListener interactionListener = new TTNativeAd.AdInteractionListener() {
        public void onAdClicked(@Nullable View view, @Nullable TTNativeAd ad) {
            onAdCreativeClick(view, ad);
        }

        public void onAdCreativeClick(@Nullable View view, @Nullable TTNativeAd ad) {
            Function0<Unit> click = PangleFeedAd.this.trackClick();
            if (click != null) {
                click.invoke();
            }

        }

        // The SDK's show event counts as the impression; trackImpression returns the hook, which
        // may be null.
        public void onAdShow(@Nullable TTNativeAd ad) {
            Function0<Unit> impression = PangleFeedAd.this.trackImpression();
            if (impression != null) {
                impression.invoke();
            }

        }
    };

    public PangleFeedAd(String adPosition, AdIdConfig config) {
        super(adPosition, config);
    }

    public final void setFeedAd(@NotNull TTFeedAd ad) {
        this.feedAd = ad;
    }

    @Override
    public void bindTitle(View adWrapper, @NotNull View tipTextView) {
        // Views that are not a TextView are left alone; a null title still makes the view visible,
        // with empty text.
        if (tipTextView instanceof TextView) {
            ((TextView)tipTextView).setText(this.feedAd != null ? this.feedAd.getTitle() : null);
            ((TextView)tipTextView).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public NativeAdControl getTemplateType() {
        return getConfig().getAdControl();
    }

    @Override
    public void registerInteraction(@NotNull View adViewContainer) {
        ViewGroup container = null;
        // Only a ViewGroup can be registered, so any other view makes this method do nothing.
        if (adViewContainer instanceof ViewGroup) {
            container = (ViewGroup) adViewContainer;
        }

        if (container != null) {
            TextView callToAction = this.callToActionView;
            if (callToAction != null) {
                TTFeedAd ad = this.feedAd;
                if (ad != null) {
                    ad.registerViewForInteraction(container, callToAction, this.interactionListener);
                }
            }
        }

    }

    @Override
    public void registerClickableViews(View adWrapper, @NotNull List<? extends View> clickableImageViews) {
        ViewGroup container = null;


        if (adWrapper instanceof ViewGroup) {
            container = (ViewGroup)adWrapper;
        }

        if (container != null) {
            TTFeedAd ad = this.feedAd;
            if (ad != null) {

                // The collected clickableViews go second and the caller's list third; the raw List
                // cast lets a List of some View subtype be passed where the SDK takes a List of
                // View.
                ad.registerViewForInteraction(container, this.clickableViews, (List) clickableImageViews, this.interactionListener);
            }
        }

    }

    @Override
    public void bindAdChoices(@NotNull Context context, View adWrapper, @NotNull FrameLayout adChoicesViewContainer) {
        // Only a logo that is an ImageView is used; a missing ad, or a logo of another view type,
        // adds nothing.
        View view = this.feedAd != null ? this.feedAd.getAdLogoView() : null;
        ImageView imageView = (ImageView)(view instanceof ImageView ? view : null);
        if (imageView != null) {
            // The logo fills the container in both directions.
            adChoicesViewContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }

    }

    @Override
    public void bindCallToAction(View adWrapper, @NotNull View tipTextView) {
        if (!(tipTextView instanceof TextView)) {
            return;
        }

        ((TextView)tipTextView).setVisibility(View.VISIBLE);
        // Example: with no ad set, or an ad with no button text, the view reads Go.
        String buttonText = this.feedAd != null ? this.feedAd.getButtonText() : null;
        ((TextView)tipTextView).setText(buttonText != null ? buttonText : "Go");
        // Stored for registerInteraction, so this must run before it.
        this.callToActionView = (TextView)tipTextView;
    }

    @Override
    public void bindDescription(View adWrapper, @NotNull View tipTextView) {
        if (tipTextView instanceof TextView) {
            ((TextView) tipTextView).setText(this.feedAd != null ? this.feedAd.getDescription() : null);
            ((TextView) tipTextView).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void bindIcon(View adWrapper, @NotNull View tipImageView) {
        if (!(tipImageView instanceof ImageView)) {
            return;
        }

        ((ImageView)tipImageView).setVisibility(View.VISIBLE);
        TTImage icon = this.feedAd != null ? this.feedAd.getIcon() : null;
        // The view has already been made visible, even when the icon is missing or invalid and
        // nothing is loaded into it.
        if (icon != null && icon.isValid()) {
            Glide.with(((ImageView)tipImageView).getContext()).load(icon.getImageUrl()).into((ImageView)tipImageView);
        }

    }

    @Override
    public void bindImage(View adWrapper, @NotNull View tipImageView) {
        if (!(tipImageView instanceof ImageView)) {
            return;
        }

        TTNativeAd nativeAd = this.feedAd;
        // The mode is boxed so that a missing ad gives null, which matches no mode and leaves the
        // view untouched.
        Integer imageMode = nativeAd != null ? nativeAd.getImageMode() : null;
        // Modes 5 and 50 swap in the SDK's own ad view, modes 3 and 33 load the first image with
        // Glide, and any other mode does nothing.
        if (imageMode != null && imageMode == 5 || imageMode != null && imageMode == 50) {
            View adView = nativeAd != null ? nativeAd.getAdView() : null;
            // The ad view replaces everything in the ImageView's parent, so the ImageView and its
            // siblings are removed.
            ViewParent parent = ((ImageView)tipImageView).getParent();
            ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent : null;
            if (container != null) {
                // An ad view that already has a parent is skipped, since Android lets a view
                // belong to only one parent.
                if (adView != null && adView.getParent() == null) {
                    container.removeAllViews();
                    container.addView(adView);
                    this.clickableViews.add(container);
                }
            }

        } else if (imageMode != null && imageMode == 3 || imageMode != null && imageMode == 33) {
            List<TTImage> images = nativeAd != null ? nativeAd.getImageList() : null;
            if (images == null || images.isEmpty()) {
                return;
            }

            TTImage image = images.get(0);
            if (image != null && image.isValid()) {
                Glide.with(((ImageView) tipImageView).getContext()).load(image.getImageUrl()).into((ImageView) tipImageView);
                // Only an image that passed the validity check is added as a click view.
                this.clickableViews.add(tipImageView);
            }
        }

    }

}
