/*
 * Key strings for a store download's fields, one constant per field. Code that writes these fields
 * and code that reads them share the same strings.
 */
package com.cytavia.store.platform

internal object StoreDownloadExtras {
    const val APP_ID = "store_download_app_id"
    const val VERSION_ID = "store_download_version_id"
    const val APP_NAME = "store_download_app_name"
    const val VERSION_NAME = "store_download_version_name"
    const val VERSION_CODE = "store_download_version_code"
    const val FILE_NAME = "store_download_file_name"
    const val MIME_TYPE = "store_download_mime_type"
    const val SIZE_BYTES = "store_download_size_bytes"
}
