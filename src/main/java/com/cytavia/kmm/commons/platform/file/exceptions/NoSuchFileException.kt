/*
 * FileSystemException subtype for a missing file, taking the same file, other and reason, so its
 * message is built identically.
 */
package com.cytavia.kmm.commons.platform.file.exceptions

import com.cytavia.kmm.commons.platform.file.File

class NoSuchFileException(file: File, other: File? = null, reason: String? = null) : FileSystemException(file, other, reason) {
}
