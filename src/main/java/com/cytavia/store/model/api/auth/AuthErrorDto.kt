/*
 * Serializable auth error body; both fields are nullable and default to null when missing.
 */
package com.cytavia.store.model.api.auth

import kotlinx.serialization.Serializable

@Serializable
data class AuthErrorDto(
    val code: String? = null,
    val message: String? = null,
)
