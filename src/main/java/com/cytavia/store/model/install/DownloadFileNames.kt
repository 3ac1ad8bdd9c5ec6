/*
 * Helpers that turn server-supplied names into plain file names.
 */
package com.cytavia.store.model.install

/**
 * Keeps only the last path segment and replaces any character outside letters, digits, dot,
 * underscore and hyphen. For example, "../my app.apk" becomes "my_app.apk".
 */
fun safeDownloadFileName(fileName: String, fallback: String): String {
    val raw = fileName.trim().ifBlank { fallback }
    val base = raw.substringAfterLast('/').substringAfterLast('\\')
    return base.replace(Regex("[^A-Za-z0-9._-]"), "_").ifBlank { fallback }
}

/**
 * Prefers a quoted filename value. Otherwise it takes the text after filename= up to a semicolon,
 * or returns "" when that is absent.
 */
fun parseContentDispositionFileName(header: String): String {
    if (header.isBlank()) return ""
    val quoted = header.substringAfter("filename=\"", "").substringBefore("\"")
    if (quoted.isNotBlank()) return quoted
    return header.substringAfter("filename=", "").substringBefore(';').trim()
}
