package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * An object representing a closeable asynchronous stream.
 */
interface CloseableAsync : AutoCloseableAsync {
    /**
     * Redeclared so CloseableAsync keeps the same exceptions on close as its parent.
     */
    @Throws(IOException::class, CancellationException::class)
    override suspend fun close()

}
