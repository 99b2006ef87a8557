// Stand-in for Meta Audience Network's AdSettings: the integration error mode.
package com.facebook.ads;

public final class AdSettings {
    private static IntegrationErrorMode integrationErrorMode = IntegrationErrorMode.INTEGRATION_ERROR_CALLBACK_MODE;

    private AdSettings() { }

    public static void setIntegrationErrorMode(IntegrationErrorMode mode) { integrationErrorMode = mode; }

    public enum IntegrationErrorMode { INTEGRATION_ERROR_CRASH_DEBUG_MODE, INTEGRATION_ERROR_CALLBACK_MODE }
}
