/*
 * Shows connection progress with a circular progress view and a Lottie animation, both looked up
 * through a small id-to-view cache. The constructor only inflates the layout. onFinishInflate then
 * builds the two progress animators and calls setStatus, and setStatus throws on the unset
 * animator fields if it runs before that. While connecting, the progress climbs from 0 to 800 over
 * five seconds, and a listener chains a linear climb from 800 to 980 over ten seconds unless the
 * first phase was cancelled. Reaching connected animates the progress to 1000, and stoped animates
 * it back to 0, each over one second.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.free.vpn.proxy.hotspot.snapvpn.R;

import com.free.vpn.proxy.hotspot.snapvpn.ViewIds;
import com.free.vpn.proxy.hotspot.snapvpn.ui.view.CircularProgressView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ConnectStateView extends ConstraintLayout {
    /**
     * Created lazily in findCachedView; it maps each view id to the child view found for it.
     */
    public HashMap viewCache;

    /**
     * First phase, from 0 to 800. It is built in initAnimators and restarted on every entry into
     * connecting.
     */
    public ObjectAnimator progressFirstAnim;

    /**
     * Second phase, from 800 to 980. It is started only from the first phase's end callback.
     */
    public ObjectAnimator progressSecondAnim;

    /**
     * Starts as "stoped", so the setStatus("stoped") call in onFinishInflate returns at the
     * equality check and no reset to 0 runs.
     */
    public String state = "stoped";

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // This must run before setStatus, because every setStatus case reads the animator fields.
        initAnimators();
        setStatus("stoped");
    }

    public ConnectStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        inflateLayout(context);
    }

    /**
     * Static accessor used by the listener in initAnimators. It throws if initAnimators has not
     * set the field yet.
     */
    public static final ObjectAnimator getProgressSecondAnim(ConnectStateView view) {
        ObjectAnimator animator = view.progressSecondAnim;
        if (animator == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
            throw null;
        }
        return animator;
    }

    public final void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_connect_state, this, true);
    }

    /**
     * Both animators drive the progress property of the same progress_connect view. The listener
     * hands control from the first to the second and stops the second whenever the first is
     * cancelled.
     */
    public final void initAnimators() {
        // Set when the first animation is cancelled, so it does not chain into the second one
        final Ref.BooleanRef cancelled = new Ref.BooleanRef();
        cancelled.element = false;
        ObjectAnimator firstAnim = ObjectAnimator.ofInt((CircularProgressView) findCachedView(ViewIds.progress_connect), "progress", new int[] {0, 800});
        Intrinsics.checkNotNullExpressionValue(firstAnim, "ObjectAnimator.ofInt(pro…nect, \"progress\", 0, 800)");
        progressFirstAnim = firstAnim;
        if (firstAnim == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
            throw null;
        }
        // Uses the default interpolator, so unlike the second phase it does not move at a constant
        // rate.
        firstAnim.setDuration(5000L);
        ObjectAnimator secondAnim = ObjectAnimator.ofInt((CircularProgressView) findCachedView(ViewIds.progress_connect), "progress", new int[] {800, 980});
        Intrinsics.checkNotNullExpressionValue(secondAnim, "ObjectAnimator.ofInt(pro…ct, \"progress\", 800, 980)");
        this.progressSecondAnim = secondAnim;
        if (secondAnim == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
            throw null;
        }
        // 180 units over 10000 ms with a linear interpolator means the value grows by 18 per
        // second and stops at 980, short of the 1000 that connected animates to.
        secondAnim.setDuration(10000L);
        ObjectAnimator objectAnimator1 = this.progressSecondAnim;
        if (objectAnimator1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
            throw null;
        }
        objectAnimator1.setInterpolator(new LinearInterpolator());
        ObjectAnimator objectAnimator2 = this.progressFirstAnim;
        if (objectAnimator2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
            throw null;
        }
        objectAnimator2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // An Android animator's cancel() reports onAnimationCancel before onAnimationEnd.
                // Setting the flag here therefore stops the end callback below from starting the
                // second phase, and a second phase that is already running is cancelled too.
                super.onAnimationCancel(animation);
                if (ConnectStateView.getProgressSecondAnim(ConnectStateView.this).isRunning())
                    ConnectStateView.getProgressSecondAnim(ConnectStateView.this).cancel();
                cancelled.element = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // A natural finish after five seconds leaves the flag false and hands off to the
                // second phase at 800.
                if (!cancelled.element)
                    ConnectStateView.getProgressSecondAnim(ConnectStateView.this).start();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The flag is cleared on every start, so a cancel from an earlier run does not
                // block the hand-off on the next connect.
                cancelled.element = false;
            }
        });
    }

    /**
     * Animates linearly from the view's current progress to value * 1000 over one second, so 1
     * gives 1000 and 0 gives 0. A new animator is created on each call and is not stored in a
     * field.
     */
    public final void animateProgress(int value) {
        CircularProgressView progressView = (CircularProgressView) findCachedView(ViewIds.progress_connect);
        CircularProgressView circularProgressView = (CircularProgressView) findCachedView(ViewIds.progress_connect);
        Intrinsics.checkNotNullExpressionValue(circularProgressView, "progress_connect");
        ObjectAnimator progressLastAnim = ObjectAnimator.ofInt(progressView, "progress", new int[] { circularProgressView.getProgress(), value * 1000 });
        Intrinsics.checkNotNullExpressionValue(progressLastAnim, "progressLastAnim");
        progressLastAnim.setDuration(1000L);
        progressLastAnim.setInterpolator(new LinearInterpolator());
        progressLastAnim.start();
    }

    /**
     * A same-state call returns early. Otherwise the state is stored before the switch, so an
     * unknown string is recorded but changes nothing on screen.
     */
    public final void setStatus(String sta) {
        Intrinsics.checkNotNullParameter(sta, "sta");
        if (Intrinsics.areEqual(sta, this.state))
            return;
        this.state = sta;
        switch (sta) {
            // Shows and plays the Lottie animation and starts phase one, which sets the progress
            // back to 0 and climbs from there.
            case "connecting":
                ((LottieAnimationView) findCachedView(ViewIds.anim_connecting)).playAnimation();
                LottieAnimationView lottieAnimationView = (LottieAnimationView) findCachedView(ViewIds.anim_connecting);
                Intrinsics.checkNotNullExpressionValue(lottieAnimationView, "anim_connecting");
                lottieAnimationView.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = this.progressFirstAnim;
                if (objectAnimator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                    throw null;
                }
                objectAnimator.start();
                break;
            // Cancelling the first animator also cancels a running second one through the
            // listener. The explicit second cancel covers the case where phase one has already
            // finished and phase two is still running. The progress then animates from wherever it
            // stopped to 1000.
            case "connected":
                ((LottieAnimationView) findCachedView(ViewIds.anim_connecting)).cancelAnimation();
                LottieAnimationView lottieAnimationView1 = (LottieAnimationView) findCachedView(ViewIds.anim_connecting);
                Intrinsics.checkNotNullExpressionValue(lottieAnimationView1, "anim_connecting");
                lottieAnimationView1.setVisibility(View.GONE);
                ObjectAnimator objectAnimator1 = this.progressFirstAnim;
                if (objectAnimator1 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                    throw null;
                }
                objectAnimator1.cancel();
                ObjectAnimator objectAnimator2 = this.progressSecondAnim;
                if (objectAnimator2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
                    throw null;
                }
                objectAnimator2.cancel();
                animateProgress(1);
                break;
            // The progress stays wherever the cancelled animators left it, and the Lottie
            // animation plays again.
            case "disconnecting":
                ((LottieAnimationView) findCachedView(ViewIds.anim_connecting)).playAnimation();
                LottieAnimationView lottieAnimationView2 = (LottieAnimationView) findCachedView(ViewIds.anim_connecting);
                Intrinsics.checkNotNullExpressionValue(lottieAnimationView2, "anim_connecting");
                lottieAnimationView2.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator3 = this.progressFirstAnim;
                if (objectAnimator3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                    throw null;
                }
                objectAnimator3.cancel();
                ObjectAnimator objectAnimator4 = this.progressSecondAnim;
                if (objectAnimator4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
                    throw null;
                }
                objectAnimator4.cancel();
                break;
            // The Lottie animation is cancelled but left visible, and the progress animates back
            // to 0.
            case "stoped":
                ((LottieAnimationView) findCachedView(ViewIds.anim_connecting)).cancelAnimation();
                LottieAnimationView lottieAnimationView3 = (LottieAnimationView) findCachedView(ViewIds.anim_connecting);
                Intrinsics.checkNotNullExpressionValue(lottieAnimationView3, "anim_connecting");
                lottieAnimationView3.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator5 = this.progressFirstAnim;
                if (objectAnimator5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressFirstAnim");
                    throw null;
                }
                objectAnimator5.cancel();
                ObjectAnimator objectAnimator6 = this.progressSecondAnim;
                if (objectAnimator6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("progressSecondAnim");
                    throw null;
                }
                objectAnimator6.cancel();
                animateProgress(0);
                break;
        }
    }

    public final String getState() {
        return this.state;
    }

    /**
     * Sets the stored state without touching any view, so a later setStatus with the same string
     * returns early and the display is not updated.
     */
    public final void setState(String state) {
        Intrinsics.checkNotNullParameter(state, "<set-?>");
        this.state = state;
    }

    // Looks up a child view by id, caching the result
    public View findCachedView(int id) {
        if (this.viewCache == null)
            this.viewCache = new HashMap<>();
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null lookup result is stored as well but reads back as null, so a missing id is
        // searched for again on each call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
