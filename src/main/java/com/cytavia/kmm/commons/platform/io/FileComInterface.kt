/*
 * Declares a closeable, suspending random-access file handle. Its position is read by
 * getFilePointer and moved by seek, and it offers single-byte read and write, querying and setting
 * the length, and sync. Because it is a CloseableAsync, it works with the suspending use
 * extension.
 */
package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import kotlin.coroutines.cancellation.CancellationException

interface FileComInterface : CloseableAsync {
    @Throws(IOException::class, CancellationException::class)
    suspend fun getFilePointer(): Long

    @Throws(IOException::class, CancellationException::class)
    suspend fun read(): Int

    @Throws(IOException::class, CancellationException::class)
    suspend fun write(b: Int)

    @Throws(IOException::class, CancellationException::class)
    suspend fun length(): Long

    @Throws(IOException::class, CancellationException::class)
    suspend fun seek(pos: Long)

    @Throws(IOException::class, CancellationException::class)
    suspend fun setLength(newLength: Long)

    @Throws(IOException::class, CancellationException::class)
    suspend fun sync()
}
