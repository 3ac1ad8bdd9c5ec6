/*
 * Serializable pairing of a path with its bytes, which default to empty.
 */
package com.cytavia.kmm.commons.platform.file.model

import kotlinx.serialization.Serializable

@Serializable
data class FileContent(val path: String, val data: Array<Byte> = arrayOf())
