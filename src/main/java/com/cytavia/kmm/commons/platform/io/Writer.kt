package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.text.AppendableAsync
import com.cytavia.kmm.commons.platform.util.Objects
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.cancellation.CancellationException

abstract class Writer(protected open val lock: Mutex = Mutex()) :
    AppendableAsync, CloseableAsync, FlushableAsync {
    /**
     * Shared scratch space for single characters and short strings. It is only filled and read
     * while the lock is held, so concurrent writers never overwrite each other's pending
     * characters.
     */
    var writeBuffer: CharArray? = null

    /**
     * Writes a single character, defined by the low-order 16 bits of
     * the given integer value, to this writer.
     *
     * @throws  IOException  If an I/O error occurs
     */
    @Throws(IOException::class, CancellationException::class)
    open suspend fun write(c: Int) {
        lock.withLock {
            // Allocated on first use and kept for later calls, so repeated single-character writes
            // do not allocate.
            val cbuf = writeBuffer ?: CharArray(WRITE_BUFFER_SIZE).also { writeBuffer = it }
            // The lock is a non-reentrant Mutex that is still held when write(cbuf, 0, 1) runs, so
            // an override of that method must not lock it again or the coroutine suspends forever.
            cbuf[0] = c.toChar()
            // Converting Int to Char keeps the low 16 bits only, e.g. 0x10041 is written as 'A'
            // (0x0041).
            write(cbuf, 0, 1)
        }

    }

    /**
     * Writes a portion of an array of characters.
     *
     * @param  cbuf  Buffer of characters from which data is to be written
     * @param  off   Offset from which to start reading data
     * @param  len   Number of characters to be written
     *
     * @throws  IOException  If an I/O error occurs
     */
    @Throws(IOException::class, CancellationException::class)
    abstract suspend fun write(cbuf: CharArray, off: Int, len: Int)

    /**
     * Writes an array of characters.
     *
     * @param  cbuf  Array of characters to be written
     *
     * @throws  IOException  If an I/O error occurs
     */
    @Throws(IOException::class, CancellationException::class)
    suspend fun write(cbuf: CharArray) {
        write(cbuf, 0, cbuf.size)
    }

    /**
     * Writes a string.
     *
     * @param  str  String to be written
     *
     * @throws  IOException  If an I/O error occurs
     */
    @Throws(IOException::class, CancellationException::class)
    open suspend fun write(str: String) {
        write(str, 0, str.length)
    }

    /**
     * Writes a portion of a string.
     *
     * @param  str  A String
     *
     * @param  off  Offset from which to start writing characters
     *
     * @param  len  Number of characters to write
     *
     * @throws  IOException
     * If an I/O error occurs
     */
    @Throws(IOException::class, CancellationException::class)
    open suspend fun write(str: String, off: Int, len: Int) {
        lock.withLock {
            // Strings up to 1024 characters reuse the shared buffer. Longer ones get an array of
            // exactly len, e.g. 2000 characters allocate a 2000-slot array, so the shared buffer
            // never grows.
            val cbuf = if (len <= WRITE_BUFFER_SIZE) {
                writeBuffer ?: CharArray(WRITE_BUFFER_SIZE).also { writeBuffer = it }
            } else {
                CharArray(len)
            }

            // Copies str[off, off + len) into cbuf starting at index 0. An out-of-range off or len
            // throws here, before anything is written.
            str.toCharArray(cbuf, 0, off, off + len)

            // Still inside the lock, so the same non-reentrancy rule applies to the abstract
            // write.
            write(cbuf, 0, len)
        }
    }

    /**
     * Appends the specified character sequence to this writer.
     *
     * <p> An invocation of this method of the form `out.append(value)`
     * behaves in exactly the same way as the invocation
     * `out.write(value.toString())`.
     *
     * <p> Depending on the specification of `toString` for the
     * character sequence `value`, the entire sequence may not be
     * appended. For instance, invoking the `toString` method of a
     * character buffer will return a subsequence whose content depends upon
     * the buffer's position and limit.
     *
     * @param  value
     * The character sequence to append.
     *
     * @return  This writer
     *
     *
     * @throws  IOException
     * If an I/O error occurs
     */
    override suspend fun append(value: CharSequence): Writer {
        write(value.toString())
        return this
    }

    /**
     * Appends a subsequence of the specified character sequence to this writer.
     *
     * <p> An invocation of this method of the form `out.append(value, start, end)`
     * behaves in exactly the same way as the invocation
     * `out.append(value.subSequence(start, end))`.
     *
     * @param  value
     * The character sequence from which a subsequence will be
     * appended.
     *
     * @param  startIndex
     * The index of the first character in the subsequence
     *
     * @param  endIndex
     * The index of the character following the last character in the
     * subsequence
     *
     * @return  This writer
     *
     *
     * @throws  IndexOutOfBoundsException
     * If `startIndex` is negative, or `endIndex`
     * is negative, or `startIndex` is greater than
     * `endIndex`
     *
     * @throws  IOException
     * If an I/O error occurs
     */
    override suspend fun append(value: CharSequence?, startIndex: Int, endIndex: Int): Writer {
        // subSequence rejects bad indices before anything reaches the writer; null reads as "null".
        return append((value ?: "null").subSequence(startIndex, endIndex))
    }

    /**
     * Appends the specified character to this writer.
     *
     * <p> An invocation of this method of the form `out.append(value)`
     * behaves in exactly the same way as the invocation
     * `out.write(value.code)`.
     *
     * @param  value
     * The 16-bit character to append
     *
     * @return  This writer
     *
     *
     * @throws  IOException
     * If an I/O error occurs
     */
    override suspend fun append(value: Char): Writer {
        write(value.code)
        return this
    }

    @Throws(IOException::class, CancellationException::class)
    abstract override suspend fun close()

    @Throws(IOException::class, CancellationException::class)
    abstract override suspend fun flush()

    /**
     * Returns a new `Writer` that discards all characters. The
     * returned stream is initially open; after `close` has been called,
     * the `write`, `append` and `flush` operations throw an `IOException`.
     *
     * @return  a `Writer`
     *
     */
    fun nullWriter(): Writer {
        // Each call builds a fresh instance, so closing one returned writer does not affect
        // another.
        return object : Writer() {
            /**
             * Volatile so a close on one thread is seen by writes on another. The flag only ever
             * changes from false to true.
             */
            @Volatile
            private var closed = false

            @Throws(IOException::class)
            fun ensureOpen() {
                if (closed) throw IOException("Stream closed")
            }

            override suspend fun append(value: Char): Writer {
                ensureOpen()
                return this
            }

            override suspend fun append(value: CharSequence): Writer {
                ensureOpen()
                return this
            }

            override suspend fun append(value: CharSequence?, startIndex: Int, endIndex: Int): Writer {
                ensureOpen()
                // Here the open check comes first, so a closed writer throws IOException even for
                // invalid indices.
                Objects.checkFromToIndex(startIndex, endIndex, (value ?: "null").length)
                return this
            }

            @Throws(IOException::class, CancellationException::class)
            override suspend fun write(c: Int) {
                ensureOpen()
            }

            @Throws(IOException::class)
            override suspend fun write(cbuf: CharArray, off: Int, len: Int) {
                // Here the bounds check comes first, so invalid indices throw
                // IndexOutOfBoundsException even after close, matching the checks in write(str,
                // off, len).
                Objects.checkFromIndexSize(off, len, cbuf.size)
                ensureOpen()
            }

            @Throws(IOException::class, CancellationException::class)
            override suspend fun write(str: String) {
                // Overridden so a discarded string is never copied into a buffer and the lock is
                // never taken.
                ensureOpen()
            }

            @Throws(IOException::class, CancellationException::class)
            override suspend fun write(str: String, off: Int, len: Int) {
                Objects.checkFromIndexSize(off, len, str.length)
                ensureOpen()
            }

            @Throws(IOException::class, CancellationException::class)
            override suspend fun close() {
                // Closing is idempotent and never throws, while every other operation fails once
                // this flag is set.
                closed = true
            }

            @Throws(IOException::class, CancellationException::class)
            override suspend fun flush() {
                ensureOpen()
            }
        }
    }

    companion object {
        /**
         * Size of the reused buffer and the longest string that can be written without a new
         * allocation.
         */
        private const val WRITE_BUFFER_SIZE = 1024
    }
}
