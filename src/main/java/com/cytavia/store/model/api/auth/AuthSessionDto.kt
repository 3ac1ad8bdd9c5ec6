/*
 * Serializable session record; all three fields are nullable and default to null when missing.
 */
package com.cytavia.store.model.api.auth

import kotlinx.serialization.Serializable

@Serializable
data class AuthSessionDto(
    val id: String? = null,
    val token: String? = null,
    val userId: String? = null,
)
