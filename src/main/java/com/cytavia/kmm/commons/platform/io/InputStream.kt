package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.util.Objects
import kotlin.coroutines.cancellation.CancellationException

/**
 * A source of bytes read one at a time by [read]; the bulk calls are built on it.
 */
abstract class InputStream : CloseableAsync {

    /** The next byte from 0 to 255, or -1 at the end of the stream. */
    @Throws(IOException::class, CancellationException::class)
    abstract suspend fun read(): Int

    @Throws(IOException::class, CancellationException::class)
    suspend fun read(b: ByteArray): Int = read(b, 0, b.size)

    /**
     * Reads up to [len] bytes into [b] from [off]; returns how many were read, or -1 when the
     * stream had already ended.
     */
    @Throws(IOException::class, CancellationException::class)
    open suspend fun read(b: ByteArray, off: Int, len: Int): Int {
        Objects.checkFromIndexSize(off, len, b.size)
        if (len == 0) return 0
        var c = read()
        if (c == -1) return -1
        b[off] = c.toByte()
        var i = 1
        while (i < len) {
            c = read()
            if (c == -1) break
            b[off + i] = c.toByte()
            i++
        }
        return i
    }

    /** Skips up to [n] bytes and returns how many were skipped. */
    @Throws(IOException::class, CancellationException::class)
    open suspend fun skip(n: Long): Long {
        var skipped = 0L
        while (skipped < n && read() != -1) skipped++
        return skipped
    }

    /** An estimate of the bytes that can be read without blocking; 0 by default. */
    @Throws(IOException::class, CancellationException::class)
    open suspend fun available(): Int = 0

    @Throws(IOException::class, CancellationException::class)
    override suspend fun close() = Unit
}

/**
 * Copies every remaining byte of this stream into [out]; returns the count copied.
 */
@Throws(IOException::class, CancellationException::class)
suspend fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var bytesCopied = 0L
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}
