package com.free.vpn.proxy.hotspot.snapvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.http.ServerConfig;
import app.proxy.codec.ServerCache;
import backend.BackendServer;
import com.free.vpn.proxy.hotspot.snapvpn.billing.BillingClientLifecycle;
import sslocal.SsLocal;
import vpn.engine.OpenVService;
import vpn.engine.SsVpnService;

/** The host's part, as a device and its installer do it: backend on loopback, engines bound, ss-local in place. */
public final class HostSetup {
    private static BackendServer backend;
    /** The OpenVPN engine stand-in that the app binds. */
    public static OpenVService openVpn;

    private HostSetup() {
    }

    /** Starts the backend stand-in once, points the app's settings at it and binds the engine stand-ins. */
    public static BackendServer prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: the app's billing singleton (and the LiveData of the last test's purchases) starts over.
        BillingClientLifecycle.instance = null;
        // A device of today's ABIs (Robolectric reports only armeabi-v7a): the quality test runs ss-local.
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        if (backend == null) backend = BackendServer.start(0);
        ServerCache.getInstance().setDomainConfig(backend.domainConfig());
        ServerConfig.getInstance().setCurrent(backend.domains().get(0));
        ServerCache.getInstance().setTestUrl(backend.testUrl());
        if (app.getApplicationInfo().nativeLibraryDir == null) {
            app.getApplicationInfo().nativeLibraryDir = new File(app.getApplicationInfo().dataDir, "lib").getPath();
        }
        SsLocal.install(new File(app.getApplicationInfo().nativeLibraryDir));
        openVpn = bind(app, OpenVService.class);
        bind(app, SsVpnService.class);
        return backend;
    }

    private static <T extends Service> T bind(Application app, Class<T> engine) {
        Intent intent = new Intent().setClassName(app.getPackageName(), engine.getName());
        T service = Robolectric.setupService(engine);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app.getPackageName(), engine.getName()), service.onBind(intent));
        return service;
    }

    /** Runs the main looper (and lets the app's worker threads run) until the condition holds or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** The texts that the activity shows. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Saves a PNG of the activity's window under target/screens/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
