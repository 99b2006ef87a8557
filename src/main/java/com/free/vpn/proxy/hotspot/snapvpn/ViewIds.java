/*
 * Gives screens int constants for layout view ids, and reading one needs no Context. Each of the
 * fifteen constants copies an R.id value, so a screen can find a view through ViewIds or R.id
 * alike. A new entry needs its id to exist in some layout, or R.id has no such field and the build
 * fails.
 */
package com.free.vpn.proxy.hotspot.snapvpn;

/**
 * View ids under the names the screens use; each is the R.id of the same name.
 */
public final class ViewIds {
    public static final int img_proxy_all = R.id.img_proxy_all;
    public static final int recycler_content = R.id.recycler_content;
    public static final int list_city_servers = R.id.list_city_servers;
    public static final int layout_default_server = R.id.layout_default_server;
    public static final int img_server_back = R.id.img_server_back;
    public static final int web_load_progress = R.id.web_load_progress;
    public static final int web_title = R.id.web_title;
    public static final int img_web_back = R.id.img_web_back;
    public static final int webView = R.id.webView;
    public static final int adContainer = R.id.adContainer;
    public static final int lottieProgress = R.id.lottieProgress;
    public static final int adStubPrimary = R.id.adStubPrimary;
    public static final int adStubSecondary = R.id.adStubSecondary;
    public static final int progress_connect = R.id.progress_connect;
    public static final int anim_connecting = R.id.anim_connecting;
}
