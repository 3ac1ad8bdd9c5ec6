/*
 * Serializable subtopic record in which missing keys decode as index 0 and an empty title and
 * content.
 */
package com.cytavia.store.model.api.terms

import kotlinx.serialization.Serializable

@Serializable
data class TermsSubTopicEntity(
    val index: Int = 0,
    val title: String = "",
    val content: String = ""
)
