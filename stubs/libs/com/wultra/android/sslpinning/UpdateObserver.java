// Stand-in for Wultra SSL pinning (com.wultra.android:sslpinning), which is not served here: the
// observer CertStore.update reports to.
package com.wultra.android.sslpinning;

public interface UpdateObserver {
    void onUpdateStarted(UpdateType type);

    void onUpdateFinished(UpdateType type, UpdateResult result);
}
