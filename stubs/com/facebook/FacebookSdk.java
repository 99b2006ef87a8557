// Stand-in for the Facebook core SDK's FacebookSdk: nothing here reads its flags, so setting them does nothing.
package com.facebook;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setAutoInitEnabled(boolean flag) {
    }

    public static void fullyInitialize() {
    }
}
