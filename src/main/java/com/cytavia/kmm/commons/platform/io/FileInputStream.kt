package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.file.File
import com.cytavia.kmm.commons.platform.file.FileSystem
import com.cytavia.kmm.commons.platform.file.inputStream
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.FileNotFoundException
import kotlin.coroutines.cancellation.CancellationException

/**
 * A {@code FileInputStream} obtains input bytes
 * from a file in a file system.
 */
class FileInputStream(protected val ins: InputStream) : InputStream() {

    /**
     * Volatile so the fast check outside the lock sees a close made on another thread.
     */
    @Volatile
    private var closed: Boolean = false
    /**
     * Ensures only one caller marks the stream closed and closes ins.
     */
    private val closeLock = Mutex()

    /**
     * Opens the file through FileSystem by its absolute path.
     */
    @Throws(FileNotFoundException::class)
    constructor(file: File) : this(FileSystem.inputStream(file.absolutePath()))

    /**
     * Reads a byte of data from this input stream.
     *
     * @return     the next byte of data, or {@code -1} if the end of the file is
     *             reached.
     */
    @Throws(IOException::class, CancellationException::class)
    override suspend fun read(): Int {
        // Each call delegates straight to ins.
        return ins.read();
    }


    /**
     * {@inheritDoc}
     */
    @Throws(IOException::class, CancellationException::class)
    override suspend fun skip(n: Long): Long {
        // Uses the InputStream base behaviour instead of delegating skip to ins.
        return super.skip(n);
    }


    /**
     * {@inheritDoc}
     */
    @Throws(IOException::class, CancellationException::class)
    override suspend fun available(): Int {
        return ins.available()
    }

    /**
     * Closes this file input stream and releases any system resources
     * associated with the stream.
     *
     */
    override suspend fun close() {
        // Fast path that skips the lock once the stream is already closed.
        if (closed)
            return
        closeLock.withLock {
            // Checked again under the lock, since another caller may have closed it while this one
            // waited.
            if (closed)
                return
            closed = true
        }
        // Runs outside the lock, and only for the caller that set closed, so ins is closed at most
        // once.
        ins.close()
    }
}
