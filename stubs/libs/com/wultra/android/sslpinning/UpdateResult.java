// Stand-in for Wultra SSL pinning (com.wultra.android:sslpinning), which is not served here: 
// the values the app uses.
package com.wultra.android.sslpinning;

public enum UpdateResult {
    OK, STORE_IS_EMPTY, NETWORK_ERROR, INVALID_DATA, INVALID_SIGNATURE
}
