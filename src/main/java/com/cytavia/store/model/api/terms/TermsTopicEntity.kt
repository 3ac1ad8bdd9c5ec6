/*
 * Serializable terms topic holding an index, a title and subtopics; each field falls back to its
 * default when absent.
 */
package com.cytavia.store.model.api.terms

import kotlinx.serialization.Serializable

@Serializable
data class TermsTopicEntity(
    val index: Int = 0,
    val title: String = "",
    val content: List<TermsSubTopicEntity> = emptyList()
)
