// Stand-in for Pangle's TTFullScreenVideoActivity: the full-screen page of a video ad, with its text
// (a tap on it is a bar click) and a skip button.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class TTFullScreenVideoActivity extends Activity {
    private static String pendingTitle;
    private static TTFullScreenVideoAd.FullScreenVideoAdInteractionListener pendingListener;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener;

    public static void show(Context context, String title, TTFullScreenVideoAd.FullScreenVideoAdInteractionListener listener) {
        pendingTitle = title;
        pendingListener = listener;
        Intent intent = new Intent(context, TTFullScreenVideoActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(pendingTitle);
        text.setOnClickListener(v -> {
            if (listener != null) listener.onAdVideoBarClick();
        });
        Button skip = new Button(this);
        skip.setText("Skip");
        skip.setOnClickListener(v -> {
            if (listener != null) listener.onSkippedVideo();
            finish();
        });
        root.addView(text);
        root.addView(skip);
        setContentView(root);
        if (listener != null) listener.onAdShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) listener.onAdClose();
    }
}
