/*
 * Shows a connection state as one of four visuals above a text label: the idle icon, a playing
 * Lottie animation, the done icon, or the done icon together with a spinning stopping icon. The
 * constructor reads four label strings from the App instance, then initView inflates the layout
 * into this view and binds the five child views and the rotate animation into fields. After that,
 * setStatus drives the display by recording the new state string and setting visibility,
 * animations and label text for the four known values. The fields must be bound before setStatus
 * runs, otherwise it throws an uninitialized-property exception.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.free.vpn.proxy.hotspot.snapvpn.base.App;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectStateNew extends ConstraintLayout {
    /**
     * Visible only in the connected and disconnecting states. It is bound in initView, so it stays
     * null until the constructor finishes.
     */
    public ImageView imgDone;

    /**
     * Visible only in the stoped state.
     */
    public ImageView imgIdle;

    /**
     * Visible only while disconnecting, when it also spins with rotateAnim. Every other state
     * hides it and clears its animation.
     */
    public ImageView imgStopping;

    /**
     * Visible and playing only while connecting. Every other state hides it and cancels it.
     */
    public LottieAnimationView lottieConnecting;

    public TextView tvConnect;

    /**
     * Loaded once in initView and reattached each time the disconnecting state is entered, so the
     * same Animation object is reused rather than recreated.
     */
    public Animation rotateAnim;

    /**
     * Holds the last value passed to setStatus. It starts as "stoped", so a first
     * setStatus("stoped") changes nothing on screen.
     */
    public String state = "stoped";

    /**
     * Label texts are read once at construction from the App instance, not from the passed
     * context, and stay fixed for the life of this view.
     */
    public final String clickConnectText;
    public final String connectingText;
    public final String disconnectingText;
    public final String connectedText;

    public ConnectStateNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(attrs, "attrs");
        // The strings are read before initView, so they are ready before any setStatus call writes
        // the label.
        String str = App.Companion.getInstance().getString(R.string.click_connect);
        Intrinsics.checkNotNullExpressionValue(str, "App.instance.getString(R.string.click_connect)");
        clickConnectText = str;
        String str2 = App.Companion.getInstance().getString(R.string.connecting);
        Intrinsics.checkNotNullExpressionValue(str2, "App.instance.getString(R.string.connecting)");
        connectingText = str2;
        String str3 = App.Companion.getInstance().getString(R.string.disconnecting);
        Intrinsics.checkNotNullExpressionValue(str3, "App.instance.getString(R.string.disconnecting)");
        disconnectingText = str3;
        String str4 = App.Companion.getInstance().getString(R.string.connect_successfully);
        Intrinsics.checkNotNullExpressionValue(str4, "App.instance.getString(R…ing.connect_successfully)");
        connectedText = str4;
        initView(context);
    }

    /**
     * State already holds "stoped" here, so this call returns at the equality check and the views
     * keep whatever visibility the inflated layout gives them.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setStatus("stoped");
    }

    /**
     * Inflates layout_connect_new and casts each looked-up child to its expected type. A missing
     * id fails the null check and a child of another type fails the cast; both throw during
     * construction.
     */
    public final void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_connect_new, this, true); // 使用true立即附加到当前视图组
        View iconIdle = view.findViewById(R.id.img_idle);
        Intrinsics.checkNotNullExpressionValue(iconIdle, "view.findViewById(R.id.img_idle)");
        imgIdle = (ImageView) iconIdle;
        View iconDone = view.findViewById(R.id.img_done);
        Intrinsics.checkNotNullExpressionValue(iconDone, "view.findViewById(R.id.img_done)");
        imgDone = (ImageView) iconDone;
        View iconStop = view.findViewById(R.id.img_stopping);
        Intrinsics.checkNotNullExpressionValue(iconStop, "view.findViewById(R.id.img_stopping)");
        imgStopping = (ImageView) iconStop;
        View lottieView = view.findViewById(R.id.lottie_connecting);
        Intrinsics.checkNotNullExpressionValue(lottieView, "view.findViewById(R.id.lottie_connecting)");
        lottieConnecting = (LottieAnimationView) lottieView;
        View tvConnectView = view.findViewById(R.id.tv_connect);
        Intrinsics.checkNotNullExpressionValue(tvConnectView, "view.findViewById(R.id.tv_connect)");
        tvConnect = (TextView) tvConnectView;
        // Loaded here but only started in the disconnecting case of setStatus.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        Intrinsics.checkNotNullExpressionValue(animation, "AnimationUtils.loadAnima…text, R.anim.anim_rotate)");
        rotateAnim = animation;
    }

    /**
     * Maps a state string to a display. Each known case sets the visibility of all four images,
     * starts or stops the Lottie animation and the rotation, and then sets the label, so the
     * result does not depend on the previous state. For example, going from "disconnecting" to
     * "connected" keeps imgDone visible, hides imgStopping and clears its rotation.
     */
    public final void setStatus(String sta) {
        Intrinsics.checkNotNullParameter(sta, "sta");
        // Repeating the current state does nothing, so callers can report the same state again
        // without restarting any animation.
        if (Intrinsics.areEqual(sta, this.state))
            return;
        // The state is stored before the switch, so an unknown string is still recorded while
        // every view stays as it was.
        state = sta;
        switch (sta) {
            // Only the Lottie view is shown and played. The rotation is cleared in case the
            // previous state was disconnecting.
            case "connecting":
                ImageView imageView = imgIdle;
                if (imageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgIdle");
                    throw null;
                }
                imageView.setVisibility(View.GONE);
                ImageView imageView2 = imgDone;
                if (imageView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgDone");
                    throw null;
                }
                imageView2.setVisibility(View.GONE);
                ImageView imageView3 = imgStopping;
                if (imageView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                imageView3.setVisibility(View.GONE);
                ImageView imageView4 = lottieConnecting;
                if (imageView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                imageView4.setVisibility(View.VISIBLE);
                LottieAnimationView lottieAnimationView = lottieConnecting;
                if (lottieAnimationView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                lottieAnimationView.playAnimation();
                ImageView imageView5 = imgStopping;
                if (imageView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                imageView5.clearAnimation();
                TextView textView = tvConnect;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvConnect");
                    throw null;
                }
                textView.setText(connectingText);
                break;
            // Shows the done icon alone with both animations stopped and the success label.
            case "connected":
                ImageView imageView17 = imgIdle;
                if (imageView17 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgIdle");
                    throw null;
                }
                imageView17.setVisibility(View.GONE);
                ImageView imageView18 = imgDone;
                if (imageView18 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgDone");
                    throw null;
                }
                imageView18.setVisibility(View.VISIBLE);
                ImageView imageView19 = imgStopping;
                if (imageView19 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                imageView19.setVisibility(View.GONE);
                ImageView imageView20 = lottieConnecting;
                if (imageView20 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                imageView20.setVisibility(View.GONE);
                LottieAnimationView lottieAnimationView4 = lottieConnecting;
                if (lottieAnimationView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                lottieAnimationView4.cancelAnimation();
                ImageView imageView21 = imgStopping;
                if (imageView21 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                imageView21.clearAnimation();
                TextView textView4 = tvConnect;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvConnect");
                    throw null;
                }
                textView4.setText(connectedText);
                break;
            // Shows the done icon together with the stopping icon and starts the rotation on the
            // stopping icon, while the Lottie view is hidden and cancelled.
            case "disconnecting":
                ImageView imageView6 = imgIdle;
                if (imageView6 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgIdle");
                    throw null;
                }
                imageView6.setVisibility(View.GONE);
                ImageView imageView7 = imgDone;
                if (imageView7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgDone");
                    throw null;
                }
                imageView7.setVisibility(View.VISIBLE);
                ImageView imageView8 = imgStopping;
                if (imageView8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                imageView8.setVisibility(View.VISIBLE);
                ImageView imageView9 = lottieConnecting;
                if (imageView9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                imageView9.setVisibility(View.GONE);
                LottieAnimationView lottieAnimationView2 = lottieConnecting;
                if (lottieAnimationView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                lottieAnimationView2.cancelAnimation();
                ImageView imageView10 = imgStopping;
                if (imageView10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                Animation animation = rotateAnim;
                if (animation == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rotateAnim");
                    throw null;
                }
                // setAnimation attaches rotateAnim, and startAnimation then starts it from the
                // beginning, so each entry into this state spins from the start.
                imageView10.setAnimation(animation);
                ImageView imageView11 = imgStopping;
                if (imageView11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                Animation animation2 = rotateAnim;
                if (animation2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("rotateAnim");
                    throw null;
                }
                imageView11.startAnimation(animation2);
                TextView textView2 = tvConnect;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvConnect");
                    throw null;
                }
                textView2.setText(disconnectingText);
                break;
            // Returns to the idle icon and the click-to-connect label, with both animations
            // stopped.
            case "stoped":
                ImageView imageView12 = imgIdle;
                if (imageView12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgIdle");
                    throw null;
                }
                imageView12.setVisibility(View.VISIBLE);
                ImageView imageView13 = imgDone;
                if (imageView13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgDone");
                    throw null;
                }
                imageView13.setVisibility(View.GONE);
                ImageView imageView14 = imgStopping;
                if (imageView14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                imageView14.setVisibility(View.GONE);
                ImageView imageView15 = lottieConnecting;
                if (imageView15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                imageView15.setVisibility(View.GONE);
                LottieAnimationView lottieAnimationView3 = lottieConnecting;
                if (lottieAnimationView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lottieConnecting");
                    throw null;
                }
                lottieAnimationView3.cancelAnimation();
                ImageView imageView16 = imgStopping;
                if (imageView16 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("imgStopping");
                    throw null;
                }
                imageView16.clearAnimation();
                TextView textView3 = tvConnect;
                if (textView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvConnect");
                    throw null;
                }
                textView3.setText(clickConnectText);
                break;
        }
    }
}
