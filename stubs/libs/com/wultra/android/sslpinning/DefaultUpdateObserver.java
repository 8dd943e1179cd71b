// Stand-in for Wultra SSL pinning (com.wultra.android:sslpinning), which is not served here: a
// silent update lets the caller go on at once; a direct one (empty or forced store) only when it
// ends well, and reports a failure otherwise.
package com.wultra.android.sslpinning;

public abstract class DefaultUpdateObserver implements UpdateObserver {

    public abstract void continueExecution();

    public abstract void handleFailedUpdate(UpdateType type, UpdateResult result);

    @Override
    public void onUpdateStarted(UpdateType type) {
        if (type != UpdateType.DIRECT) {
            continueExecution();
        }
    }

    @Override
    public void onUpdateFinished(UpdateType type, UpdateResult result) {
        if (type != UpdateType.DIRECT) {
            return;
        }
        if (result == UpdateResult.OK) {
            continueExecution();
        } else {
            handleFailedUpdate(type, result);
        }
    }
}
