/*
 * Keeps a locally stored sign-in session in step with the server's auth session. Sign-in results
 * are saved through the session store, ensureAuthenticated checks the stored session against the
 * remote session endpoint, and execute wraps calls so that an auth failure triggers one re-sign-in
 * with the stored email and password. Re-sign-in and clearing share one mutex, so they never
 * interleave. The HTTP client and its cookies come from the Ktor service, while session data lives
 * in the data store service.
 */
package com.cytavia.store.services

import com.cytavia.store.constants.ConstantsApi
import com.cytavia.store.model.api.auth.AuthSessionResponse
import com.cytavia.store.model.api.auth.SignInRequest
import com.cytavia.store.model.datastore.session.SessionData

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class SessionAuthServiceImpl(
    private val ktorService: KtorService,
    private val dataStoreService: DataStoreService
) : SessionAuthService {
    /**
     * Guards both re-sign-in and clearLocalSession; a coroutine Mutex is not reentrant, so neither
     * may be called from inside the other's locked block.
     */
    private val refreshMutex = Mutex()
    /**
     * An entry point ending in one or more slashes loses them before routes are appended below.
     */
    private val baseUrl = ConstantsApi.API_ENTRY_POINT.trimEnd('/')

    /**
     * Read from the Ktor service on every access rather than cached here.
     */
    private val client: HttpClient
        get() = ktorService.httpClient

    override suspend fun persistAuthenticatedSession(
        email: String,
        password: String,
        name: String,
        sessionToken: String?
    ) {
        // The token may be null and is stored as given.
        dataStoreService.getSessionStore().save(
            SessionData(
                email = email,
                password = password,
                name = name,
                sessionToken = sessionToken
            )
        )
    }

    override suspend fun ensureAuthenticated(): Boolean {
        val store = dataStoreService.getSessionStore()
        val currentSession = store.load()
        // With no local session, this returns false without any network call.
        if (!currentSession.isSignedIn) {
            return false
        }

        // A null here means the request threw or its body was empty, so an unreachable server
        // leaves the local session counted as signed in.
        val remoteSession = fetchRemoteSessionOrNull() ?: return true
        val persistedEmail = remoteSession.user?.email
        // A non-success status yields an empty response, so a rejected session check ends up here.
        if (persistedEmail.isNullOrBlank()) {
            if (!currentSession.hasCredentials) {
                clearLocalSession()
                return false
            }
            return refreshSessionWithStoredCredentialsLocked()
        }

        // A blank remote name keeps the local name, and a missing remote token keeps the local
        // token.
        val refreshedSession = currentSession.copy(
            email = persistedEmail,
            name = remoteSession.user?.name?.takeIf { it.isNotBlank() } ?: currentSession.name,
            sessionToken = remoteSession.session?.token ?: currentSession.sessionToken
        )
        store.save(refreshedSession)
        return true
    }

    // On an auth failure, re-authenticates with the stored credentials and retries the block once.
    override suspend fun <T> execute(block: suspend () -> T): T {
        return try {
            block()
        } catch (error: Throwable) {
            if (!isAuthFailure(error)) {
                throw error
            }
            // This waits for the shared lock if another refresh is already running.
            val refreshed = refreshSessionWithStoredCredentialsLocked()
            if (!refreshed) {
                throw error
            }
            // Any failure from this second run propagates, so the block runs at most twice and its
            // side effects may repeat.
            block()
        }
    }

    // Under the refresh lock, so a re-sign-in still running for an earlier request can't store
    // its session and cookie after they are cleared.
    override suspend fun clearLocalSession() = refreshMutex.withLock {
        dataStoreService.getSessionStore().delete()
        ktorService.clearCookies()
    }

    private suspend fun refreshSessionWithStoredCredentialsLocked(): Boolean {
        return refreshMutex.withLock {
            val store = dataStoreService.getSessionStore()
            val persistedSession = store.load()
            if (!persistedSession.hasCredentials) {
                return@withLock false
            }

            // This check is repeated under the lock: a caller that waited while another refreshed
            // finds the new session here and skips a second sign-in. A failed check counts as no
            // session.
            val liveSession = fetchRemoteSessionOrNull()
            val liveEmail = liveSession?.user?.email
            if (!liveEmail.isNullOrBlank()) {
                return@withLock true
            }

            // Old session cookies are dropped first, so the sign-in request carries none of them.
            ktorService.clearCookies()
            // Any exception from the sign-in request or decoding makes the refresh report false.
            val response = runCatching {
                signInRaw(
                    email = persistedSession.email,
                    password = persistedSession.password
                )
            }.getOrElse {
                return@withLock false
            }

            val email = response.user?.email
            if (email.isNullOrBlank()) {
                false
            } else {
                // Unlike ensureAuthenticated, the token is replaced even when the response has
                // none.
                val refreshed = persistedSession.copy(
                    email = email,
                    name = response.user?.name?.takeIf { it.isNotBlank() } ?: persistedSession.name,
                    sessionToken = response.session?.token
                )
                store.save(refreshed)
                true
            }
        }
    }

    private suspend fun fetchRemoteSessionOrNull(): AuthSessionResponse? {
        return runCatching {
            val response = client.get {
                url("$baseUrl${ConstantsApi.ROUTE_AUTH_SESSION}")
            }
            if (!response.status.isSuccess()) {
                AuthSessionResponse()
            } else {
                // A success reply with an empty body can decode to null, which callers treat like
                // a failed request.
                response.body<AuthSessionResponse?>()
            }
        }.getOrNull()
    }

    private suspend fun signInRaw(email: String, password: String): AuthSessionResponse {
        val response = client.post {
            url("$baseUrl${ConstantsApi.ROUTE_AUTH_SIGN_IN}")
            contentType(ContentType.Application.Json)
            setBody(
                SignInRequest(
                    email = email,
                    password = password
                )
            )
        }
        // There is no status check here: an error reply either fails to decode or decodes without
        // a user email, and either way re-sign-in reports false.
        return response.body<AuthSessionResponse>()
    }

    // Besides the dedicated exception, treats errors whose message mentions 401/unauthorized/forbidden as auth failures.
    private fun isAuthFailure(error: Throwable): Boolean {
        if (error is SessionUnauthorizedException) {
            return true
        }
        // A null message becomes empty and matches nothing; for example, "HTTP 401 Unauthorized"
        // matches on both "401" and "unauthorized".
        val message = error.message.orEmpty().lowercase()
        return "401" in message || "unauthorized" in message || "forbidden" in message
    }
}
