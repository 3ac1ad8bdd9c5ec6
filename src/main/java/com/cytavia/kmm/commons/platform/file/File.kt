/*
 * Wraps java.io.File behind a small path and file API whose I/O calls are suspend functions, each
 * delegating to the wrapped instance. Every File handed back by resolve, listFiles or parentFile
 * is rebuilt from an absolute path, so results come out absolute even when the receiver was
 * relative. Equality and hashing use name, path and parent together, and hashCode mixes the same
 * three fields so equal objects hash alike.
 */
package com.cytavia.kmm.commons.platform.file

import java.io.IOException

class File {
    companion object {
        inline fun separatorChar(): Char = java.io.File.separatorChar
    }

    private val file: java.io.File

    constructor(pathName: String) {
        file = java.io.File(pathName)
    }

    constructor(parent: String, child: String) {
        file = java.io.File(parent, child)
    }

    constructor(parent: File, child: String) {
        // Goes through the parent's absolute path, so the child is resolved against the parent's
        // full location even if the parent was built from a relative path.
        file = java.io.File(java.io.File(parent.absolutePath()), child)
    }

    fun resolve(relative: String): File {
        return File(file.resolve(relative).absolutePath)
    }

    fun absolutePath(): String{
        return file.absolutePath
    }

    suspend fun listFiles(): List<File> {
        // java.io.File.listFiles gives null when this is not a directory or on an I/O error; both
        // cases become an empty list rather than a failure.
        return (file.listFiles()?.toList() ?: emptyList()).map { File(it.absolutePath) }
    }

    suspend fun delete(): Boolean {
        return file.delete()
    }

    suspend fun exists(): Boolean {
        return file.exists()
    }

    @Throws(IOException::class)
    suspend fun createNewFile(): Boolean {
        return file.createNewFile()
    }

    suspend fun mkdir(): Boolean {
        return file.mkdir()
    }

    suspend fun mkdirs(): Boolean {
        return file.mkdirs()
    }

    suspend fun length(): Long {
        return file.length()
    }

    suspend fun isDirectory(): Boolean {
        return file.isDirectory
    }

    suspend fun isFile(): Boolean {
        return file.isFile
    }

    val name: String
        get() = file.name

    val path: String
        get() = file.path

    val parent: String?
        get() = file.parent

    val parentFile: File?
        get() = file.parentFile?.let { File(it.absolutePath) }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is File) return false

        // Compares path strings as given, so a relative and an absolute File naming the same
        // location are not equal.
        return name == other.name &&
                path == other.path &&
                parent == other.parent
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + (parent?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return file.toString()
    }
}
