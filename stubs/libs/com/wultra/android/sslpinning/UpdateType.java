// Stand-in for Wultra SSL pinning (com.wultra.android:sslpinning), which is not served here: 
// the values the app uses.
package com.wultra.android.sslpinning;

public enum UpdateType {
    DIRECT, SILENT, NO_UPDATE
}
