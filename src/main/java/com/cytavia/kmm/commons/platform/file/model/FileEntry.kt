/*
 * Serializable in-memory directory tree: each node holds its direct children in entries, which the
 * methods add to, search or trim by name, one level deep. path is transient, so encoding omits it
 * and decoding restores the empty default.
 */
package com.cytavia.kmm.commons.platform.file.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class FileEntry(
    val name: String = "",
    @Transient
    var path: String = "",
    val isFile: Boolean = false,
    val entries: ArrayList<FileEntry> = arrayListOf(),
    var size: Long = 0
) {

    fun mkdir(name: String) {
        entries.add(FileEntry(name = name, isFile = false))
    }

    fun createNewFile(name: String) {
        entries.add(FileEntry(name = name, isFile = true))
    }

    fun find(name: String): FileEntry? {
        return entries.find { s -> s.name == name }
    }

    /**
     * Removes only the first child with that name and returns false when no child has it.
     */
    fun delete(name: String): Boolean {
        val index = entries.indexOfFirst { x -> x.name == name }
        if (index == -1) {
            return false
        }
        entries.removeAt(index)
        return true
    }

    fun isDir(): Boolean {
        return !isFile;
    }
}
