package com.cytavia.kmm.commons.platform.io

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.util.ArrayUtils
import com.cytavia.kmm.commons.platform.util.Objects

open class ByteArrayOutputStream(size: Int = 32) : OutputStream() {
    /**
     * The buffer where data is stored.
     */
    var buf: ByteArray

    /**
     * The number of valid bytes in the buffer.
     */
    private var count = 0


    /**
     * Increases the capacity if necessary to ensure that it can hold
     * at least the number of elements specified by the minimum
     * capacity argument.
     *
     * @param minCapacity the desired minimum capacity
     */
    private fun ensureCapacity(minCapacity: Int) {
        // overflow-conscious code
        if ((minCapacity - buf.size) > 0) buf = ArrayUtils.ensureCapacity(buf, minCapacity)
    }

    /**
     * Writes a byte to the byte array output stream.
     *
     * @param b the byte to be written.
     */
    override fun write(b: Int) {
        // Grows the buffer before writing, so the index at count is always in range.
        ensureCapacity(count + 1)
        buf[count] = b.toByte()
        count += 1
    }

    /**
     * Writes `len` bytes from the specified byte array
     * starting at offset `off` to this byte array output stream.
     *
     * @param b   the data.
     * @param off the start offset in the data.
     * @param len the number of bytes to write.
     */
    override fun write(b: ByteArray, off: Int, len: Int) {
        // Rejects negative off or len, or a range past the end of b, before anything is copied or
        // count changes.
        Objects.checkFromIndexSize(off, len, b.size)
        // The sum can overflow for huge len; ensureCapacity compares by subtraction so a wrapped
        // negative value is not mistaken for enough room.
        ensureCapacity(count + len)
        ArrayUtils.arraycopy(b, off, buf, count, len)
        // count advances only after the copy succeeds, so a failed copy leaves the stream
        // unchanged.
        count += len
    }

    /**
     * Writes the complete contents of the specified byte array
     * to this byte array output stream.
     *
     * @param b the data.
     * @throws NullPointerException if `b` is `null`.
     */
    fun writeBytes(b: ByteArray) = write(b, 0, b.size)

    /**
     * Writes the complete contents of this byte array output stream to
     * the specified output stream argument, as if by calling the output
     * stream's write method using `out.write(buf, 0, count)`.
     *
     * @param out the output stream to which to write the data.
     */
    @Throws(IOException::class)
    fun writeTo(out: OutputStream) = out.write(buf, 0, count)

    /**
     * Resets the `count` field of this byte array output
     * stream to zero, so that all currently accumulated output in the
     * output stream is discarded. The output stream can be used again,
     * reusing the already allocated buffer space.
     *
     */
    fun reset() {
        // The buffer is kept, not shrunk, so a later write reuses its capacity and old bytes past
        // count are ignored.
        count = 0
    }

    /**
     * Creates a newly allocated byte array. Its size is the current
     * size of this output stream and the valid contents of the buffer
     * have been copied into it.
     *
     * @return the current contents of this output stream, as a byte array.
     */
    fun toByteArray(): ByteArray {
        // Returns a copy trimmed to count, so later writes do not change the result.
        return buf.copyOf(count)
    }

    /**
     * Returns the current size of the buffer.
     *
     * @return the value of the `count` field, which is the number
     * of valid bytes in this output stream.
     */
    fun size(): Int {
        return count
    }

    /**
     * Decodes the valid bytes of the buffer as UTF-8, replacing malformed
     * sequences with the replacement character.
     *
     * @return String decoded from the buffer's contents.
     */
    override fun toString(): String {
        // Only the first count bytes are decoded; stale bytes after a reset are not.
        return buf.decodeToString(0, count)
    }

    /**
     * Closing has no effect; the buffer stays readable and writable afterwards.
     */
    override suspend fun close() = Unit

    /**
     * Creates a new `ByteArrayOutputStream`. The buffer capacity is
     * initially 32 bytes, though its size increases if necessary.
     */

    /**
     * Creates a new `ByteArrayOutputStream`, with a buffer capacity of
     * the specified size, in bytes.
     *
     * @param size the initial size.
     * @throws IllegalArgumentException if size is negative.
     */
    init {
        // Zero is allowed and gives an empty buffer that grows on the first write.
        require(size >= 0) { "Negative initial size: $size" }
        buf = ByteArray(size)
    }

}
