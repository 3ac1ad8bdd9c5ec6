/*
 * Serializable cursor position: id and createdAt must be present when decoding, while sortValue
 * may be omitted.
 */
package com.cytavia.store.model.api.store

import kotlinx.serialization.Serializable

@Serializable
data class CursorPayloadDto(
    val id: String,
    val createdAt: String,
    val sortValue: String? = null
)
