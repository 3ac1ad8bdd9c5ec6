@file:JvmName("CloseableAsyncKt")

package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.platform.apiVersionIsAtLeast

/**
 * Executes the given [block] function on this resource and then closes it down correctly whether an exception
 * is thrown or not.
 *
 * In case if the resource is being closed because an exception occurred during the execution of [block]
 * and if it also threw an exception on close, the latter exception is added to the [suppressed][java.lang.Throwable.getSuppressed] exceptions
 * of the former one.
 *
 * @param block a function to process this [CloseableAsync] resource.
 * @return the result of [block] function invoked on this resource.
 */
@Throws(IOException::class)
public suspend inline fun <T : CloseableAsync?, R> T.use(block: (T) -> R): R {
    // Holds the failure from block so that close can attach its own failure to it.
    var exception: Throwable? = null
    try {
        return block(this)
    } catch (e: Throwable) {
        exception = e
        throw e
    } finally {
        @Suppress("KotlinConstantConditions")
        when {

            // When this version check passes, closing goes through closeFinally, which keeps a
            // close failure as suppressed on the original one.
            apiVersionIsAtLeast(1, 1, 0) -> this.closeFinally(exception)

            // A null resource is not closed; block still receives null.
            this == null -> {}

            // Without an earlier failure, a close failure propagates to the caller.
            exception == null -> close()

            else -> try {
                // This older path drops a close failure so the failure from block is the one
                // rethrown.
                close()
            } catch (closeException: Throwable) {
                // ignored: the original exception is rethrown
            }
        }
    }
}

/**
 * Published so the inline use function can call it from other modules.
 */
@PublishedApi
@Throws(IOException::class)
internal suspend fun CloseableAsync?.closeFinally(cause: Throwable?): Unit = when {
    this == null -> {}
    // No earlier failure, so any close failure propagates unchanged.
    cause == null -> close()
    else ->
        try {
            close()
        } catch (closeException: Throwable) {
            // The close failure is attached to cause rather than thrown, so the original failure
            // stays the primary one.
            @Suppress("NAME_SHADOWING")
            cause.addSuppressed(closeException)
        }
}
