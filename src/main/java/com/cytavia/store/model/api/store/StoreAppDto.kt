/*
 * Holds one store app record for kotlinx serialization; any optional field missing from the input
 * takes its declared default.
 */
package com.cytavia.store.model.api.store

import kotlinx.serialization.Serializable

/**
 * Timestamps stay plain strings, so decoding parses no dates.
 */
@Serializable
data class StoreAppDto(
    val id: String,
    val appId: String,
    val name: String,
    val description: String? = null,
    val hasIcon: Boolean = false,
    val hasBanner: Boolean = false,
    val screenshotCount: Int = 0,
    val developerName: String? = null,
    val isActive: Boolean = true,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
