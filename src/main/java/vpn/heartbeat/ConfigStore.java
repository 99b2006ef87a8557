/*
 * Persists the heartbeat settings in a multi-process MMKV store and hands out one shared instance
 * through a synchronized lazy holder. Callers reach the instance via Companion.getInstance, which
 * creates it on first use. setServerHost and getServerHost write and read the host, and
 * readHeartInfo gathers the stored app and device fields into an immutable HeartInfo. The store is
 * opened while the instance is being built, so MMKV must already be initialized before the first
 * getInstance call.
 */
package vpn.heartbeat;

import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ConfigStore {
    /**
     * SYNCHRONIZED mode means concurrent first calls build only one ConfigStore, which
     * StoreFactory supplies.
     */
    public static final Lazy<ConfigStore> instanceLazy$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, StoreFactory.INSTANCE);

    public static final Companion Companion = new Companion(null);

    private final static class StoreFactory extends Lambda<ConfigStore> implements Function0<ConfigStore> {
        static final StoreFactory INSTANCE = new StoreFactory();

        StoreFactory() {
            super(0);
        }

        @Override
        public final ConfigStore invoke() {
            return new ConfigStore();
        }
    }

    /**
     * The store is opened in multi-process mode so that writes made in one process, such as the
     * server host, are visible to readers in another process using the same ID.
     */
    public final MMKV store = MMKV.mmkvWithID("multi_process", MMKV.MULTI_PROCESS_MODE);

    public final void setServerHost(String host) {
        this.store.encode("server_host", host);
    }

    /**
     * Missing keys come back as the empty default, so every field except os is non-null but may be
     * empty, and os is fixed to "android". The arguments go in the constructor's order, package
     * first, not in the order they are read.
     */
    public final HeartInfo readHeartInfo() {
        String verName = this.store.decodeString("ver_name", "");
        String packageName1 = this.store.decodeString("pkg_name", "");
        String osVersion1 = this.store.decodeString("os_version", "");
        String deviceID = this.store.decodeString("device_id", "");
        return new HeartInfo(packageName1, verName, "android", osVersion1, deviceID);
    }

    public static final class HeartInfo {
        public final String packageName;

        public final String appVersion;

        public final String os;

        public final String osVersion;

        public final String deviceId;

        public HeartInfo(String packageName, String appVersion, String os, String osVersion, String deviceID) {
            this.packageName = packageName;
            this.appVersion = appVersion;
            this.os = os;
            this.osVersion = osVersion;
            this.deviceId = deviceID;
        }

        public final String getAppVersion() {
            return this.appVersion;
        }

        public final String getDeviceId() {
            return this.deviceId;
        }

        public final String getOsVersion() {
            return this.osVersion;
        }

        public final String getPackageName() {
            return this.packageName;
        }

        @Override
        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof HeartInfo) {
                    HeartInfo otherInfo = (HeartInfo) other;
                    if (Intrinsics.areEqual(this.packageName, otherInfo.packageName) && Intrinsics.areEqual(this.appVersion, otherInfo.appVersion) && Intrinsics.areEqual(this.os, otherInfo.os) && Intrinsics.areEqual(this.osVersion, otherInfo.osVersion) && Intrinsics.areEqual(this.deviceId, otherInfo.deviceId)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds the five fields with multiplier 31, a null field counting as 0. If only
            // deviceId is set, the result is just deviceId.hashCode(), and all-null fields give 0.
            int result = ((this.packageName != null) ? this.packageName.hashCode() : 0) * 31;
            result = (result + ((this.appVersion != null) ? this.appVersion.hashCode() : 0)) * 31;
            result = (result + ((this.os != null) ? this.os.hashCode() : 0)) * 31;
            result = (result + ((this.osVersion != null) ? this.osVersion.hashCode() : 0)) * 31;
            return result + ((this.deviceId != null) ? this.deviceId.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "HeartInfo(packageName=" + this.packageName + ", appVersion=" + this.appVersion + ", os=" + this.os + ", osVersion=" + this.osVersion + ", deviceID=" + this.deviceId + ")";
        }
    }

    public final String getServerHost() {
        // Returns the empty string when no host has been stored yet.
        String host = this.store.decodeString("server_host", "");
        return host;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ConfigStore getInstance() {
            Lazy<ConfigStore> lazy = ConfigStore.getInstanceLazy();
            Companion companion = ConfigStore.Companion;
            // The first call runs StoreFactory under the lazy's lock, and later calls return that
            // same object.
            return lazy.getValue();
        }
    }

    public static final Lazy<ConfigStore> getInstanceLazy() {
        return instanceLazy$delegate;
    }
}
