/*
 * Immutable value pairing an index and path with an optional parent FileEntry.
 */
package com.cytavia.kmm.commons.platform.file.model

data class DirectoryState(
    val index: Int,
    val parent: FileEntry?,
    val path: String
)
