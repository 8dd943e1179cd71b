package quanetra.callbacks

import com.wultra.android.sslpinning.UpdateResult
import com.wultra.android.sslpinning.UpdateType

/**
 * Callbacks for update lifecycle; onUpdateStarted precedes onUpdateFinished for the same update
 * type, which carries the result of that update.
 */
interface UpdateListener {
    /**
     * Indicates, that given update started.
     *
     * @param updateType Started update of given type.
     */
    fun onUpdateStarted(updateType: UpdateType)

    /**
     * Indicates, that given update finished.
     *
     * @param updateType   Finished update of given type.
     * @param updateResult Result of performed update.
     */
    fun onUpdateFinished(updateType: UpdateType, updateResult: UpdateResult)
}
