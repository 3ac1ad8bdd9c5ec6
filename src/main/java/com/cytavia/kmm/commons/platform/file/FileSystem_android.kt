/*
 * Adapts java.io file access to the platform's suspendable stream types, wrapping
 * FileOutputStream, FileInputStream and RandomAccessFile. Each factory opens the file when called,
 * so an unopenable path throws FileNotFoundException before any wrapper exists. The returned
 * object keeps its Java stream and forwards each call to it. Callers must close it to release the
 * file handle.
 */
package com.cytavia.kmm.commons.platform.file

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.file.model.FileComMode
import com.cytavia.kmm.commons.platform.file.model.FileContent
import com.cytavia.kmm.commons.platform.file.model.FileEntry
import com.cytavia.kmm.commons.platform.io.FileComInterface
import com.cytavia.kmm.commons.platform.io.InputStream
import com.cytavia.kmm.commons.platform.io.OutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.RandomAccessFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("unused")
suspend fun FileSystem.persistEntries() {
}

@Suppress("unused")
suspend fun FileSystem.deletePersistedEntries() {
}

@Suppress("unused")
suspend fun FileSystem.loadPersistedEntries(): FileEntry? {
    return null
}

@Suppress("unused")
suspend fun FileSystem.saveFileContent(data: FileContent) {
}

@Suppress("unused")
suspend fun FileSystem.readFileContent(path: String): FileContent? {
    return null
}

@Throws(FileNotFoundException::class)
fun FileSystem.outputStream(path: String, append: Boolean = false): OutputStream {
    // FileOutputStream opens the file right away, creating it, or cutting it to zero length unless
    // append is set, before any byte is written.
    val stream = FileOutputStream(File(path), append)
    return object : OutputStream() {
        // Single-byte write runs on the caller's thread; only close switches to Dispatchers.IO.
        override fun write(b: Int) {
            stream.write(b)
        }

        @Throws(IOException::class)
        override suspend fun flush() {
            super.flush()
            stream.flush()
        }

        @Throws(IOException::class)
        override suspend fun close() {
            super.close()
            // Base close runs first, then the Java stream is closed off the calling thread.
            withContext(Dispatchers.IO) { stream.close() }
        }
    }
}

@Throws(FileNotFoundException::class)
fun FileSystem.inputStream(path: String) : InputStream
{
    // Throws FileNotFoundException if the path is missing, is a directory or cannot be read.
    val stream = FileInputStream(File(path))
    return object : InputStream() {
        override suspend fun read(): Int {
            // Yields the next byte as 0 to 255, or -1 once the end of the file is reached.
            return stream.read()
        }

        override suspend fun close() {
            super.close()
            withContext(Dispatchers.IO) { stream.close() }
        }
    }
}

@Throws(FileNotFoundException::class)
fun FileSystem.fileComInterface(path: String, mode: FileComMode) : FileComInterface
{
    // RandomAccessFile throws IllegalArgumentException for a mode string other than r, rw, rws or
    // rwd. In r mode a missing file throws, while the rw modes create it.
    val randomFileStream = RandomAccessFile(File(path), mode.value)
    return object : FileComInterface {
        override suspend fun write(b: Int) {
            withContext(Dispatchers.IO) { randomFileStream.write(b) }
        }

        override suspend fun read(): Int {
            return withContext(Dispatchers.IO) { randomFileStream.read() }
        }

        override suspend fun length(): Long {
            return withContext(Dispatchers.IO) { randomFileStream.length() }
        }

        override suspend fun setLength(newLength: Long) {
            // Shrinking below the current pointer moves the pointer to the new end.
            withContext(Dispatchers.IO) { randomFileStream.setLength(newLength) }
        }

        override suspend fun seek(pos: Long) {
            // Seeking past the end does not grow the file until a write happens there.
            withContext(Dispatchers.IO) { randomFileStream.seek(pos) }
        }

        override suspend fun getFilePointer(): Long {
            return randomFileStream.filePointer
        }

        override suspend fun sync() {

        }

        override suspend fun close() {
            withContext(Dispatchers.IO) { randomFileStream.close() }
        }
    }
}
