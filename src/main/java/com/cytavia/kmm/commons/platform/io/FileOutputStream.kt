/*
 * Wraps another OutputStream and forwards each write, flush and close to it unchanged. The
 * secondary constructor opens that stream through FileSystem for the file's absolute path and
 * passes along whether writes go after the current end.
 */
package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.file.File
import com.cytavia.kmm.commons.platform.file.FileSystem
import com.cytavia.kmm.commons.platform.file.outputStream
import java.io.FileNotFoundException
import kotlin.coroutines.cancellation.CancellationException

/**
 * Writes bytes to a file, from its start or, with [append], after its current end.
 */
class FileOutputStream(protected val out: OutputStream) : OutputStream() {

    /**
     * append defaults to false. FileNotFoundException is declared for callers opening the path.
     */
    @Throws(FileNotFoundException::class)
    constructor(file: File, append: Boolean = false) :
        this(FileSystem.outputStream(file.absolutePath(), append))

    @Throws(IOException::class)
    override fun write(b: Int) = out.write(b)

    /**
     * Overridden so a bulk write reaches the wrapped stream in one call, not through the base
     * class's byte-by-byte loop. This override does no range check of its own.
     */
    @Throws(IOException::class)
    override fun write(b: ByteArray, off: Int, len: Int) = out.write(b, off, len)

    @Throws(IOException::class, CancellationException::class)
    override suspend fun flush() = out.flush()

    /**
     * Closes the wrapped stream as well. No closed state is kept here, so later calls go straight
     * to it.
     */
    @Throws(IOException::class, CancellationException::class)
    override suspend fun close() = out.close()
}
