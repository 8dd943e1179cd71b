package quanetra.callbacks

/**
 * Receives log messages.
 */
interface LogSink {
    /**
     * Logs information message.
     *
     * @param message Message to log.
     */
    fun logInfo(message: String)

    /**
     * Logs warning message.
     *
     * @param message Message to log.
     */
    fun logWarning(message: String)

    /**
     * Logs error message.
     *
     * @param message Message to log.
     */
    fun logError(message: String)
}
