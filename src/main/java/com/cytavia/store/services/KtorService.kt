/*
 * Builds one OkHttp-backed Ktor client with JSON content negotiation, a persisted cookie store and
 * the timeout plugin. clearCookies empties that store.
 */
package com.cytavia.store.services

import com.cytavia.store.utils.JsonUtils
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.serialization.kotlinx.json.json

/**
 * The app's one HTTP client: JSON bodies, cookies kept across restarts, per-request timeouts.
 */
class KtorService {
    /**
     * Held in a field so clearCookies reaches the same instance the HttpCookies plugin reads.
     */
    private val cookiesStorage = PersistedCookiesStorage()

    val httpClient: HttpClient = HttpClient(OkHttp) {
        install(ContentNegotiation) {
            json(JsonUtils.jsonSerializer)
        }
        install(HttpCookies) {
            storage = cookiesStorage
        }
        // Installed with no defaults, so a timeout applies only where a request sets one.
        install(HttpTimeout)
    }

    suspend fun clearCookies() {
        cookiesStorage.clear()
    }
}
