// Stand-in for the ihsanbal LoggingInterceptor's Level (JitPack only, not on Maven Central).
package com.ihsanbal.logging;

public enum Level {
    /** One line per request and one per response. */
    BASIC
}
