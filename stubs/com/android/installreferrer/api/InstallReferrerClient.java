// Stand-in for the Play Install Referrer library's InstallReferrerClient: an install with no campaign referrer, timed from the package manager.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {

    public @interface InstallReferrerResponse {
        int OK = 0;
    }

    private final Context context;
    private volatile boolean ready;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        // Always answers OK on the main looper, whereas the Play library binds to the Play Store
        // service and may report an error or a disconnect.
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public void endConnection() {
        ready = false;
    }

    /** The install as the package manager knows it; no ad campaign led to it, so the referrer and click times are empty. */
    public ReferrerDetails getInstallReferrer() {
        if (!ready) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        Bundle bundle = new Bundle();
        // The referrer is empty and the click times stay 0, whereas the Play library returns what
        // the Play Store recorded.
        bundle.putString(ReferrerDetails.KEY_INSTALL_REFERRER, "");
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            bundle.putLong(ReferrerDetails.KEY_INSTALL_BEGIN_TIMESTAMP, info.firstInstallTime / 1000);
            bundle.putString(ReferrerDetails.KEY_INSTALL_VERSION, info.versionName);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new ReferrerDetails(bundle);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            return new InstallReferrerClient(context);
        }
    }
}
