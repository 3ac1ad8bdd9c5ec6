/*
 * Serializable sign-in state where every field defaults to empty, so empty() and a missing JSON
 * field both give a signed-out session.
 */
package com.cytavia.store.model.datastore.session

import kotlinx.serialization.Serializable

@Serializable
data class SessionData(
    val email: String = "",
    val password: String = "",
    val name: String = "",
    val sessionToken: String? = null
){
    companion object {
        fun empty(): SessionData {
            return SessionData()
        }
    }

    /**
     * A signed-in check looks only at the email, never at the token.
     */
    val isSignedIn: Boolean get() = email.isNotBlank()
    val hasCredentials: Boolean get() = email.isNotBlank() && password.isNotBlank()
}
