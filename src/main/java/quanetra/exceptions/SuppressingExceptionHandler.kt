@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package quanetra.exceptions

import kotlin.internal.PlatformImplementations

/**
 * Exception handler that attaches each suppressed exception to its cause instead of discarding it.
 */
open class SuppressingExceptionHandler : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
