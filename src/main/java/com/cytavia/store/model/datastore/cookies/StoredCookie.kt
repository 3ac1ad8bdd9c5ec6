package com.cytavia.store.model.datastore.cookies

import kotlinx.serialization.Serializable

/**
 * One cookie as the cookie DataStore keeps it; expiresEpochMs is null for a session cookie.
 */
@Serializable
data class StoredCookie(
    val name: String,
    val value: String,
    val domain: String? = null,
    val path: String? = null,
    val secure: Boolean = false,
    val httpOnly: Boolean = false,
    val maxAge: Int? = null,
    val expiresEpochMs: Long? = null,
)
