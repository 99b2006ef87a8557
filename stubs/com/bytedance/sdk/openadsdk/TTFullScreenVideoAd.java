// Stand-in for Pangle's TTFullScreenVideoAd: shows its page in TTFullScreenVideoActivity and reports
// show, bar click and close (the listener is set before the show).
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.activity.TTFullScreenVideoActivity;

public class TTFullScreenVideoAd implements adstub.FullScreenAdActivity.Content {
    private final Context context;
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) { this.listener = listener; }

    /** Shows the ad from the activity, or from the loader's context when there is none. */
    public void showFullScreenVideoAd(Activity activity) {
        TTFullScreenVideoActivity.show(activity != null ? activity : context, TTFullScreenVideoActivity.class, this);
    }

    public String text() { return "Pangle video " + codeId; }

    public void shown() { listener.onAdShow(); }

    public void clicked() { listener.onAdVideoBarClick(); }

    public void closed() { listener.onAdClose(); }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
