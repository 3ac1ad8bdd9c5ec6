/*
 * Declares the suspending writer that pairs with DataInput. It writes raw bytes, primitives and
 * three string forms. Every method may throw IOException or CancellationException and returns
 * nothing.
 */
package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import kotlin.coroutines.cancellation.CancellationException

interface DataOutput {
    @Throws(IOException::class, CancellationException::class)
    suspend fun write(b: Int)

    @Throws(IOException::class, CancellationException::class)
    suspend fun write(b: ByteArray)

    @Throws(IOException::class, CancellationException::class)
    suspend fun write(b: ByteArray, off: Int, len: Int)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeBoolean(v: Boolean)

    /**
     * writeByte, writeShort and writeChar all take Int rather than their narrower types, so
     * callers can pass values without converting them first.
     */
    @Throws(IOException::class, CancellationException::class)
    suspend fun writeByte(v: Int)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeShort(v: Int)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeChar(v: Int)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeInt(v: Int)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeLong(v: Long)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeFloat(v: Float)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeDouble(v: Double)

    /**
     * writeBytes, writeChars and writeUTF are three separate ways to write a String, and only
     * writeUTF has a reader of the same name in DataInput.
     */
    @Throws(IOException::class, CancellationException::class)
    suspend fun writeBytes(s: String)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeChars(s: String)

    @Throws(IOException::class, CancellationException::class)
    suspend fun writeUTF(s: String)
}
