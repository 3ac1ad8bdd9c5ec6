/*
 * Declares one suspending close() for resources released from coroutines, which may throw
 * IOException or CancellationException.
 */
package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import kotlin.coroutines.cancellation.CancellationException

interface AutoCloseableAsync {
    @Throws(IOException::class, CancellationException::class)
    suspend fun close()

}
