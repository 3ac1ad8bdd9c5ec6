/*
 * Name, MIME type and byte size describing a downloaded file.
 */
package com.cytavia.store.model.install

data class DownloadedFileMeta(
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
)
