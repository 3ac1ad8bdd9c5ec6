/*
 * Serializable record of one platform-specific release of a store app, linked to its app through
 * storeAppId.
 */
package com.cytavia.store.model.api.store

import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be missing from decoded input, but all the others are required.
 */
@Serializable
data class StoreAppVersionDto(
    val id: String,
    val storeAppId: String,
    val platform: String,
    val versionName: String,
    val versionCode: Int,
    val releaseNotes: String = "",
    val fileName: String,
    val mimeType: String? = null,
    val sizeBytes: Long = 0,
    val checksumSha256: String? = null,
    val createdAt: String? = null,
)
