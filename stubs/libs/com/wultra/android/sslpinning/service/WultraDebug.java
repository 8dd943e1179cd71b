// Stand-in for Wultra SSL pinning (com.wultra.android:sslpinning), which is not served here: the
// logging level setting.
package com.wultra.android.sslpinning.service;

public final class WultraDebug {

    public enum WultraLoggingLevel {
        RELEASE, DEBUG
    }

    public static WultraLoggingLevel loggingLevel = WultraLoggingLevel.RELEASE;
}
