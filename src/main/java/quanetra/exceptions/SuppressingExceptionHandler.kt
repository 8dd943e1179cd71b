/*
 * Reaches Kotlin's internal PlatformImplementations by suppressing visibility checks, and
 * implements addSuppressed by delegating to Throwable.addSuppressed on the cause.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package quanetra.exceptions

import kotlin.internal.PlatformImplementations

open class SuppressingExceptionHandler : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
