/*
 * Builds the exception message as the file's string form, then " -> other" and ": reason" only
 * when present; for example files /a and /b with reason denied give "/a -> /b: denied".
 */
@file:JvmName("FileSystemExceptionKt")

package com.cytavia.kmm.commons.platform.file.exceptions

import com.cytavia.kmm.commons.platform.file.File

internal fun constructMessage(file: File, other: File?, reason: String?): String {
    val sb = StringBuilder(file.toString())
    if (other != null) {
        sb.append(" -> $other")
    }
    if (reason != null) {
        sb.append(": $reason")
    }
    return sb.toString()
}
