/*
 * Holds a terms document decoded with kotlinx.serialization. Every property has a default, so keys
 * missing from the input become empty strings, zero or an empty list.
 */
package com.cytavia.store.model.api.terms

import kotlinx.serialization.Serializable

@Serializable
data class TermsEntity(
    val title: String = "",
    val versionCode: Int = 0,
    val versionName: String = "",
    val versionInfo: String = "",
    val header: String = "",
    val createdAt: String = "",
    val topics: List<TermsTopicEntity> = emptyList()
) {
    companion object {
        /**
         * Gives the same values as the no-argument constructor, and builds a new instance on each
         * call.
         */
        fun empty(): TermsEntity = TermsEntity(
            title = "",
            versionCode = 0,
            versionName = "",
            versionInfo = "",
            header = "",
            createdAt = "",
            topics = emptyList()
        )
    }
}
