/*
 * Declares session operations: running a block, checking authentication, clearing local state and
 * saving login details with an optional token.
 */
package com.cytavia.store.services

interface SessionAuthService {
    suspend fun <T> execute(block: suspend () -> T): T

    suspend fun ensureAuthenticated(): Boolean

    suspend fun clearLocalSession()

    suspend fun persistAuthenticatedSession(
        email: String,
        password: String,
        name: String,
        sessionToken: String?
    )
}
