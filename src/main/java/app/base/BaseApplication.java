/*
 * Keeps a static handle to the running Application and initializes MMKV before any store is
 * opened. It also installs a crash hook that runs onUncaughtException and then passes the crash to
 * the handler that was set before it.
 */
package app.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mmkv.MMKV;

/**
 * Application base: keeps the instance, opens the key-value store and routes uncaught
 * exceptions through onUncaughtException before the previous handler.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    public BaseApplication() {
        instance = this;
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        MMKV.initialize(this);
        // The earlier default handler is captured here so that the crash still reaches it once
        // onUncaughtException has run.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            onUncaughtException(throwable);
            if (previous != null) previous.uncaughtException(thread, throwable);
        });
    }

    public void onUncaughtException(Throwable throwable) {
    }

    public String getVersionName() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry and a null versionName both produce an empty string, never
            // null.
            return "";
        }
    }
}
