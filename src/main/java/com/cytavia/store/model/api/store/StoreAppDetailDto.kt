package com.cytavia.store.model.api.store

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 商店应用详情 DTO
 */
@Serializable
data class StoreAppDetailDto(
    val id: String,
    @SerialName("appId") val appId: String,
    val name: String,
    val description: String? = null,
    @SerialName("hasIcon") val hasIcon: Boolean = false,
    @SerialName("hasBanner") val hasBanner: Boolean = false,
    @SerialName("screenshotCount") val screenshotCount: Int = 0,
    @SerialName("developerName") val developerName: String? = null,
    @SerialName("isActive") val isActive: Boolean = true,
    @SerialName("createdAt") val createdAt: String? = null,
    @SerialName("updatedAt") val updatedAt: String? = null,
    @SerialName("latestVersions") val latestVersions: List<StoreAppVersionDto> = emptyList(),
)
