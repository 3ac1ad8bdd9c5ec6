package com.cytavia.store.model.api.auth

import kotlinx.serialization.Serializable

/**
 * Answer of the auth routes: the signed-in user and the session; both are null when absent.
 */
@Serializable
data class AuthSessionResponse(
    val user: AuthUserDto? = null,
    val session: AuthSessionDto? = null,
)

@Serializable
data class AuthUserDto(
    val email: String? = null,
    val name: String? = null,
)

@Serializable
data class SignInRequest(
    val email: String,
    val password: String,
)

@Serializable
data class SignUpRequest(
    val email: String,
    val password: String,
    val name: String,
)
