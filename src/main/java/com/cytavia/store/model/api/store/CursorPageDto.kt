/*
 * Serializable page of items; any omitted fields decode as an empty, final page with no cursor.
 */
package com.cytavia.store.model.api.store

import kotlinx.serialization.Serializable

@Serializable
data class CursorPageDto<T>(
    val items: List<T> = emptyList(),
    val nextCursor: CursorPayloadDto? = null,
    val hasMore: Boolean = false
)
