package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.file.model.FileComMode
import kotlin.coroutines.cancellation.CancellationException

/**
 * Reads a file at any position through its [FileComInterface], opened in [mode].
 */
class RandomAccessFile(private val fileComInterface: FileComInterface, val mode: FileComMode) : CloseableAsync {

    @Throws(IOException::class, CancellationException::class)
    suspend fun length(): Long = fileComInterface.length()

    @Throws(IOException::class, CancellationException::class)
    suspend fun seek(pos: Long) = fileComInterface.seek(pos)

    /** The byte at the file pointer, which then moves past it; EOFException at the end. */
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readByte(): Byte {
        val b = fileComInterface.read()
        if (b < 0) throw EOFException()
        return b.toByte()
    }

    @Throws(IOException::class, CancellationException::class)
    override suspend fun close() = fileComInterface.close()
}
