package quanetra.exceptions

import dhq__.platform.BaseExceptionHandler

/**
 * Exception handler that attaches each suppressed exception to its cause instead of discarding it.
 */
open class SuppressingExceptionHandler : BaseExceptionHandler() {
    override fun addSuppressedException(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
