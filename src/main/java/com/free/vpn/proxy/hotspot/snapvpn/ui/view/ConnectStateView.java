/*
 * Shows the connection state with an inflated layout holding a CircularProgressView and a Lottie
 * animation, driven by a state string passed to setStatus. onFinishInflate builds two progress
 * animators: a 5 second run from 0 to 800 and a 10 second linear run from 800 to 980. It registers
 * a listener on the first and then applies the "stoped" state. Each setStatus case shows or hides
 * the Lottie view and starts or cancels the animators. "connected" and "stoped" end with
 * animateProgress moving the ring to 1000 or 0 over one second. Child views are looked up through
 * a per-id cache.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.free.vpn.proxy.hotspot.snapvpn.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ConnectStateView extends ConstraintLayout {
    /**
     * Cache of child views keyed by boxed id, created on first use by findCachedViewById.
     */
    public HashMap _$_findViewCache;

    /**
     * Both animators are assigned only in onFinishInflate; reading them earlier throws through the
     * uninitialized-property checks below.
     */
    public ObjectAnimator progressFirstAnim;
    public ObjectAnimator progressSecondAnim;

    /**
     * setState stores the value without touching any view, while setStatus stores it and runs the
     * matching case. A string outside the four listed is stored and leaves the views as they are.
     */
    public String state = "stoped"; //stoped, connecting, connected, disconnecting

    public final String getState() {
        return this.state;
    }

    public ConnectStateView(Context context,
                            AttributeSet attrs) {
        super(context, attrs);
        // The layout is attached to this view, so its children become children here and
        // findViewById can reach them.
        LayoutInflater.from(context)
                .inflate(R.layout.layout_connect_state, this, true);
    }

    /**
     * Static accessor that throws if onFinishInflate has not yet assigned the second animator.
     */
    public static final ObjectAnimator getProgressSecondAnim(ConnectStateView
                                                                     view) {
        ObjectAnimator animator = view.progressSecondAnim;
        if (animator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
        }

        return animator;
    }

    /**
     * state acts as a scale factor: 1 animates the ring to 1000 and 0 animates it to 0. The run
     * starts from the current progress and lasts one second at constant speed.
     */
    public final void animateProgress(int state) {
        CircularProgressView progressView = (CircularProgressView) this.findCachedViewById(R.id.progress_connect);
        String propertyName = "progress";
        int[] values = new int[2];
        CircularProgressView currentView = (CircularProgressView) this.findCachedViewById(R.id.progress_connect);
        Intrinsics.checkExpressionValueIsNotNull(currentView, "progress_connect");
        values[0] = currentView.getProgress();
        values[1] = state * 1000;
        ObjectAnimator
                progressLastAnim = ObjectAnimator.ofInt(progressView, propertyName, values);
        Intrinsics.checkExpressionValueIsNotNull(progressLastAnim, "progressLastAnim");
        progressLastAnim.setDuration(1000L);
        progressLastAnim.setInterpolator(new LinearInterpolator());
        progressLastAnim.start();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // A mutable flag holder is handed to the listener below, where it can be read and changed
        // after this method returns.
        Ref.BooleanRef canSwitch = new Ref.BooleanRef();
        canSwitch.element = false;
        CircularProgressView firstView = (CircularProgressView) this.findCachedViewById(R.id.progress_connect);
        // No interpolator is set on this first run, so it keeps ObjectAnimator's default easing.
        ObjectAnimator firstAnim = ObjectAnimator.ofInt(firstView, "progress", new int[]{0, 800});
        Intrinsics.checkExpressionValueIsNotNull(firstAnim, "ObjectAnimator.ofInt(pro…nect, \"progress\", 0, 800)");
        // setDuration returns the same animator, so the field holds the configured instance.
        this.progressFirstAnim = firstAnim.setDuration(5000L);
        CircularProgressView secondView = (CircularProgressView) this.findCachedViewById(R.id.progress_connect);
        String propertyName = "progress";
        int[] secondValues = new int[]{800, 980};
        ObjectAnimator
                secondAnim = ObjectAnimator.ofInt(secondView, propertyName, secondValues);
        Intrinsics.checkExpressionValueIsNotNull(secondAnim, "ObjectAnimator.ofInt(pro…ct, \"progress\", 800, 980)");
        this.progressSecondAnim = secondAnim.setDuration(10000L);
        ObjectAnimator secondAnimField = this.progressSecondAnim;
        if (secondAnimField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
        }

        secondAnimField.setInterpolator(new LinearInterpolator());
        ObjectAnimator firstAnimField = this.progressFirstAnim;
        if (firstAnimField == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
        }

        // The listener receives this view and the flag, and it is attached only to the first
        // animator.
        firstAnimField.addListener(new ProgressFirstAnimListener(this, canSwitch));
        // This call comes last because setStatus cancels both animators, which must already exist.
        this.setStatus("stoped");
    }

    public final void setState(String state) {
        Intrinsics.checkParameterIsNotNull(state, "<set-?>");
        this.state = state;
    }

    public final void setStatus(String sta) {
        Intrinsics.checkParameterIsNotNull(sta, "sta");
        this.state = sta;
        // The string switch compares with equals. "stoped" falls through into the empty default,
        // so it ends the same way.
        switch (this.state) {
            case "connecting":
                ((LottieAnimationView) this.findCachedViewById(R.id.anim_connecting)).f();
                ImageView animView = (LottieAnimationView) this.findCachedViewById(R.id.anim_connecting);
                Intrinsics.checkExpressionValueIsNotNull(animView, "anim_connecting");
                // The Lottie view stays visible in every state except "connected", which sets it
                // to GONE.
                animView.setVisibility(View.VISIBLE);
                ObjectAnimator firstAnim = this.progressFirstAnim;
                if (this.progressFirstAnim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                }

                // Only the first animator is started here, and it begins from 0 whatever the ring
                // showed before.
                firstAnim.start();
                break;
            case "connected":
                ((LottieAnimationView) this.findCachedViewById(R.id.anim_connecting)).c();
                animView = (LottieAnimationView) this.findCachedViewById(R.id.anim_connecting);
                Intrinsics.checkExpressionValueIsNotNull(animView, "anim_connecting");
                animView.setVisibility(View.GONE);
                firstAnim = this.progressFirstAnim;
                if (this.progressFirstAnim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                }

                // Both runs are cancelled before animateProgress so they stop writing progress
                // while the ring moves to 1000.
                firstAnim.cancel();
                ObjectAnimator secondAnim = this.progressSecondAnim;
                if (this.progressSecondAnim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
                }

                secondAnim.cancel();
                this.animateProgress(1);
                break;
            case "disconnecting":
                ((LottieAnimationView) this.findCachedViewById(R.id.anim_connecting)).f();
                animView = (LottieAnimationView) this.findCachedViewById(R.id.anim_connecting);
                Intrinsics.checkExpressionValueIsNotNull(animView, "anim_connecting");
                animView.setVisibility(View.VISIBLE);
                firstAnim = this.progressFirstAnim;
                if (this.progressFirstAnim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                }

                firstAnim.cancel();
                secondAnim = this.progressSecondAnim;
                if (this.progressSecondAnim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
                }

                // Disconnecting leaves the ring at its current value and starts no new animation.
                secondAnim.cancel();
                break;
            case "stoped":
                ((LottieAnimationView) this.findCachedViewById(R.id.anim_connecting)).c();
                animView = (LottieAnimationView) this.findCachedViewById(R.id.anim_connecting);
                Intrinsics.checkExpressionValueIsNotNull(animView, "anim_connecting");
                animView.setVisibility(View.VISIBLE);
                firstAnim = this.progressFirstAnim;
                if (this.progressFirstAnim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                }

                firstAnim.cancel();
                secondAnim = this.progressSecondAnim;
                if (this.progressSecondAnim == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
                }

                secondAnim.cancel();
                // Resets the ring to 0 over one second; this branch also runs once from
                // onFinishInflate.
                this.animateProgress(0);
            default:
        }
    }

    /**
     * Looks up each id once and returns the cached view afterwards. An id that finds nothing is
     * stored as null, which counts as a miss, so it is searched again on the next call.
     */
    public View findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }
}
