/*
 * Extensions on File that open streams, read or write whole files as bytes or UTF-8 text, and read
 * lines backward from the end. readText and writeText only convert between String and bytes around
 * readBytes and writeBytes. readLines seeks one byte at a time through a read-mode
 * RandomAccessFile.
 */
package com.cytavia.kmm.commons.platform.io

import com.cytavia.kmm.commons.model.SortOrder
import com.cytavia.kmm.commons.platform.file.File
import com.cytavia.kmm.commons.platform.file.FileSystem
import com.cytavia.kmm.commons.platform.file.fileComInterface
import com.cytavia.kmm.commons.platform.file.model.FileComMode
import com.cytavia.logger.model.ReadLineInfo

fun File.inputStream(): FileInputStream = FileInputStream(this)
fun File.outputStream(append: Boolean = false) = FileOutputStream(this, append)
fun File.randomAccessFile(mode: FileComMode) =
    RandomAccessFile(FileSystem.fileComInterface(absolutePath(), mode), mode)


suspend fun File.readBytes(): ByteArray {
    return inputStream().use { input ->
        var bufferSize = length()
        // Java's byte array
        if (bufferSize > Int.MAX_VALUE) {
            throw OutOfMemoryError("File $this is too big ($bufferSize bytes) to fit in memory.")
        }
        var bytes = ByteArray(bufferSize.toInt())

        var offset = 0
        var remaining = bufferSize.toInt()
        // Stops early if the stream ends before the length taken above, as when the file shrank
        // during reading.
        while (remaining > 0) {
            val read = input.read(bytes, offset, remaining)
            if (read < 0) break
            remaining -= read
            offset += read
        }
        if (remaining > 0) {
            bytes = bytes.copyOf(offset)
        } else {
            // A full buffer may not be the end, and probing one more byte detects a file that grew
            // after length() was read.
            val b = input.read()
            if (b == -1) {
                return@use bytes
            }
            val extraArray =
                ExposingBufferByteArrayOutputStream(DEFAULT_BUFFER_SIZE + 1)
            extraArray.write(b)

            input.copyTo(extraArray)

            val fullSize = bytes.size + extraArray.size()
            // The Int sum wraps negative once the total passes Int.MAX_VALUE.
            if (fullSize < 0) {
                throw OutOfMemoryError("File $this is too big to fit in memory.")
            }
            bytes = extraArray.buffer.copyInto(bytes.copyOf(fullSize), bytes.size, 0, extraArray.size())
        }
        bytes
    }
}

suspend fun File.readText(): String {
    return readBytes().decodeToString()
}

suspend fun File.writeBytes(array: ByteArray) {
    FileOutputStream(this).use { os ->
        os.write(array)
    }
}

suspend fun File.writeText(
    text: String,
) {
    writeBytes(text.encodeToByteArray())
}

// Reads the file backwards from endOffset (or the last byte) down to startOffset,
// handing each line to block.
suspend fun File.readLines(
    startOffset: Long = 0,
    endOffset: Long = 0,
    amount: Int = 0,
    order: SortOrder = SortOrder.ASC,
    block: (line: String, order: SortOrder) -> Unit
): ReadLineInfo = randomAccessFile(FileComMode.READ).use { raf ->
    val end = if (endOffset > 0) endOffset else raf.length() - 1
    var pos = end
    var size = 0L
    var buf: ByteArray = byteArrayOf()
    // An amount of 0 means no limit, and size counts only lines emitted at newlines. Runs of
    // newlines emit nothing because buf is empty.
    while (pos >= startOffset && (amount == 0 || size < amount)) {
        raf.seek(pos)
        val char = raf.readByte()
        when (char.toInt().toChar()) {
            ('\n') -> if (buf.isNotEmpty()) {
                // Bytes were gathered last to first, so reversing restores the line, multi-byte
                // UTF-8 included, before decoding.
                block(buf.reversedArray().decodeToString(), order)
                size++
                buf = byteArrayOf()
            }

            else -> buf += char
        }
        pos--
    }
    // Bytes left after the last newline seen form a final line that is emitted but not counted.
    if (buf.isNotEmpty()) {
        block(buf.reversedArray().decodeToString(), order)
    }

    // For "ab\ncd\n" read whole, end is 5, "cd" then "ab" are emitted, and pos ends at -1.
    ReadLineInfo(pos, end)
}
