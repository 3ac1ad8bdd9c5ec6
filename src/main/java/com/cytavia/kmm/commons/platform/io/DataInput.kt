/*
 * Declares a suspending binary reader for byte runs, primitives, text lines and modified UTF-8
 * strings. Each method may throw IOException or CancellationException. All but skipBytes and
 * readLine also declare EOFException, so a value cut short by the end of input is signalled by
 * throwing rather than by a return value.
 */
package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import kotlin.coroutines.cancellation.CancellationException

interface DataInput {
    /**
     * Fills all of b, and declares EOFException for input that ends before b is full.
     */
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readFully(b: ByteArray)
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readFully(
        b: ByteArray,
        off: Int,
        len: Int
    )

    /**
     * Returns an Int count and declares no EOFException, so reaching the end of input does not
     * throw here.
     */
    @Throws(IOException::class, CancellationException::class)
    suspend fun skipBytes(n: Int): Int
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readBoolean(): Boolean
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readByte(): Byte
    /**
     * Returns Int rather than Byte because Byte cannot hold unsigned values above 127.
     */
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readUnsignedByte(): Int
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readShort(): Short
    /**
     * Returns Int rather than Short because Short cannot hold unsigned values above 32767.
     */
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readUnsignedShort(): Int
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readChar(): Char
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readInt(): Int
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readLong(): Long
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readFloat(): Float
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readDouble(): Double

    /**
     * Reads the next line of text.
     */
    @Throws(IOException::class, CancellationException::class)
    suspend fun readLine(): String

    /**
     * Reads in a string that has been encoded using a modified UTF-8
     * format.
     *
     * @return A Unicode String.
     */
    @Throws(IOException::class, CancellationException::class, EOFException::class)
    suspend fun readUTF(): String
}
