/*
 * Shows a page in a WebView chosen by the "web_content" extra that Companion.start puts on the
 * launch intent. onCreate calls initContent, which maps the extra to targetUrl, wires the back
 * icon and then calls configureWebView. That method turns on JavaScript and zoom, installs the
 * progress and title callbacks, the link handler and a download handler, and loads targetUrl last.
 * Links that are not http(s), and all downloads, leave the app as ACTION_VIEW intents.
 */
package com.free.vpn.proxy.hotspot.snapvpn.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldevo.tomato.common.base.BaseActivity;
import com.free.vpn.proxy.hotspot.snapvpn.R;
import com.free.vpn.proxy.hotspot.snapvpn.ViewIds;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;



public final class WebActivity extends BaseActivity {
    /**
     * Single Companion instance, created through the marker constructor with null.
     */
    public static final WebActivity.Companion Companion = new WebActivity.Companion(null);
    // Kotlin callers reach the Companion's start through this static form.
    public static void start(Context context, String webContent) { Companion.start(context, webContent); }
    /**
     * Set to each URL passed to shouldOverrideUrlLoading.
     */
    public String currentUrl;

    public HashMap _$_findViewCache;
    /**
     * Set by initContent before configureWebView loads it; values other than the two handled keep
     * this initial value.
     */
    public String targetUrl = "";

    /**
     * Example: progress 40 sets the bar to 40, while 100 resets it to 0, so a finished page leaves
     * an empty bar.
     */
    public final WebChromeClient createChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                if (progress != 100) {
                    ProgressBar bar = (ProgressBar) WebActivity.this.findCachedView(ViewIds.web_load_progress);
                    bar.setProgress(progress);
                } else {
                    ProgressBar bar = (ProgressBar) WebActivity.this.findCachedView(ViewIds.web_load_progress);
                    bar.setProgress(0);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                TextView titleView = (TextView) WebActivity.this.findCachedView(ViewIds.web_title);
                titleView.setText(title);
            }
        };
    }

    public final WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                WebActivity.this.currentUrl = url;
                try {
                    // Links that are not http(s) are handed to other apps
                    if (!url.startsWith("http")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        WebActivity.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                // http(s) links are loaded explicitly into the same view.
                wv.loadUrl(url);
                return true;
            }
        };
    }

    public final void initContent() {
        // A null or unknown extra matches neither branch.
        String webContent = getIntent().getStringExtra("web_content");
        if (Intrinsics.areEqual(webContent, "terms_of_service")) {
            this.targetUrl = "";
        } else if (Intrinsics.areEqual(webContent, "privacy_policy")) {
            this.targetUrl = "http://policy.example/privacy/";
        }
        ((ImageView) findCachedView(ViewIds.img_web_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebActivity.this.onBackPressed();
            }
        });
        // Must follow the targetUrl assignment above, since configureWebView loads it.
        configureWebView();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public final void configureWebView() {
        WebView webView = (WebView) findCachedView(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setLoadWithOverviewMode(true);
        WebView webView2 = (WebView) findCachedView(ViewIds.webView);
        webView2.setWebViewClient(createWebViewClient());
        WebView webView3 = (WebView) findCachedView(ViewIds.webView);
        webView3.setWebChromeClient(createChromeClient());
        ((WebView) findCachedView(ViewIds.webView)).setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent,
                                          String contentDisposition, String mimeType, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                WebActivity.this.startActivity(intent);
            }
        });
        ((WebView) findCachedView(ViewIds.webView)).loadUrl(this.targetUrl);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        initContent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * Each id is looked up once and cached; a null result is stored but looked up again on every
     * call.
     */
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(viewId);
        this._$_findViewCache.put(Integer.valueOf(viewId), findViewById);
        return findViewById;
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * The key passed here is read back by initContent as "web_content".
         */
        public final void start(Context context, String webContent) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_content", webContent);
            context.startActivity(intent);
        }

        /**
         * Only delegates to the no-argument constructor; the marker is unused.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
