package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.util.Objects
import kotlin.coroutines.cancellation.CancellationException

/**
 * Something that holds written data back until it is flushed.
 */
interface FlushableAsync {
    @Throws(IOException::class, CancellationException::class)
    suspend fun flush()
}

/**
 * A sink of bytes written one at a time by [write]; the bulk calls are built on it.
 */
abstract class OutputStream : CloseableAsync, FlushableAsync {

    @Throws(IOException::class)
    abstract fun write(b: Int)

    @Throws(IOException::class)
    fun write(b: ByteArray) = write(b, 0, b.size)

    @Throws(IOException::class)
    open fun write(b: ByteArray, off: Int, len: Int) {
        Objects.checkFromIndexSize(off, len, b.size)
        for (i in 0 until len) write(b[off + i].toInt())
    }

    @Throws(IOException::class, CancellationException::class)
    override suspend fun flush() = Unit

    @Throws(IOException::class, CancellationException::class)
    override suspend fun close() = Unit
}
