/*
 * Provides suppressed-exception support through the JVM's Throwable.addSuppressed, and returns the
 * suppressed array as a list built by ArrayLists.from.
 */
package app.errors

import app.collections.ArrayLists
import app.platform.PlatformSupport

open class SuppressedExceptionStrategy : PlatformSupport() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }

    override fun getSuppressedList(exception: Throwable): List<Throwable> {
        return ArrayLists.from(exception.suppressed)
    }
}
