package com.cytavia.store.model.install

/** Минимальные данные релиза для скачивания APK. */
data class StoreDownloadRequest(
    val appId: String,
    val versionId: String,
    val versionCode: Int,
    val versionName: String,
    val appName: String,
    val fileName: String,
    val mimeType: String,
    val sizeBytes: Long,
)
