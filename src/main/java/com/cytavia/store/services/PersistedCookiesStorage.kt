/*
 * Keeps Ktor client cookies in an in-memory list that mirrors CookiesStore and is loaded lazily on
 * first use. Each public operation takes one Mutex, and the helpers ending in Locked assume it is
 * already held. addCookie rejects blank names and foreign domains, fills in defaults, replaces
 * matching same-name cookies, drops expired ones and saves the whole list. get prunes expired
 * cookies only in memory, so the pruning reaches storage on the next add or clear.
 */
package com.cytavia.store.services

import com.cytavia.store.model.datastore.cookies.CookiesData
import com.cytavia.store.model.datastore.cookies.CookiesStore
import com.cytavia.store.model.datastore.cookies.StoredCookie
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.CookieEncoding
import io.ktor.http.Cookie
import io.ktor.http.Url
import io.ktor.http.isSecure
import io.ktor.util.date.GMTDate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PersistedCookiesStorage : CookiesStorage {
    private val mutex = Mutex()
    private val cookies = mutableListOf<Cookie>()
    /**
     * Null means not loaded yet; once set it is never reset, so the list is read from storage once
     * per instance.
     */
    private var store: CookiesStore? = null

    override suspend fun get(requestUrl: Url): List<Cookie> = mutex.withLock {
        ensureLoadedLocked()
        cleanupExpiredLocked()
        cookies.filter { cookie -> matches(cookie, requestUrl) }
    }

    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) {
        if (cookie.name.isBlank()) return
        // Checked before locking, so a cookie for another domain never touches storage: host
        // shop.example.com accepts .example.com but rejects other.com.
        val requestedDomain = cookie.domain
            ?.lowercase()
            ?.trimStart('.')
        if (!requestedDomain.isNullOrBlank() &&
            !domainMatches(requestUrl.host.lowercase(), requestedDomain)
        ) return
        mutex.withLock {
            ensureLoadedLocked()
            val normalized = fillDefaults(cookie, requestUrl)
            // Only a same-name cookie that would also be sent to this URL is replaced; one scoped
            // to another path or domain survives.
            cookies.removeAll { current ->
                current.name == normalized.name && matches(current, requestUrl)
            }
            cookies.add(normalized)
            // Runs after the add, so a cookie with Max-Age 0 removes its older same-name twin and
            // then disappears itself.
            cleanupExpiredLocked()
            persistLocked()
        }
    }

    override fun close() = Unit

    suspend fun clear() {
        mutex.withLock {
            ensureLoadedLocked()
            cookies.clear()
            persistLocked()
        }
    }

    private suspend fun ensureLoadedLocked() {
        if (store != null) return
        val activeStore = CookiesStore.getInstance()
        store = activeStore
        cookies.clear()
        // Anything already in memory is discarded; stored epoch milliseconds become GMTDate
        // expiries again.
        cookies.addAll(activeStore.load().cookies.map { it.toCookie() })
    }

    private suspend fun persistLocked() {
        val activeStore = store ?: return
        activeStore.save(
            CookiesData(
                cookies = cookies.map { it.toStored() }
            )
        )
    }

    private fun cleanupExpiredLocked(nowMs: Long = currentTimeMillis()) {
        cookies.removeAll { cookie ->
            val expiresAt = cookie.expires?.timestamp
            // A cookie whose expiry equals the current millisecond already counts as expired.
            expiresAt != null && expiresAt <= nowMs
        }
    }

    private fun matches(cookie: Cookie, requestUrl: Url): Boolean {
        if (cookie.secure && !requestUrl.protocol.isSecure()) return false
        val domain = cookie.domain
            ?.lowercase()
            ?.trimStart('.')
        // Without a domain the cookie is not restricted by host.
        if (!domain.isNullOrBlank()) {
            val host = requestUrl.host.lowercase()
            if (!domainMatches(host, domain)) return false
        }

        val path = cookie.path
            ?.takeIf { it.isNotBlank() }
            ?: "/"
        // Plain prefix test: path /api matches /api/x and also /apiv2.
        return requestUrl.encodedPath.startsWith(path)
    }

    private fun domainMatches(host: String, domain: String): Boolean =
        host == domain || host.endsWith(".$domain")

    private fun fillDefaults(cookie: Cookie, requestUrl: Url): Cookie {
        // The host is kept as given; matching lowercases both sides later.
        val normalizedDomain = cookie.domain ?: requestUrl.host
        val normalizedPath = cookie.path
            ?.takeIf { it.isNotBlank() }
            ?: "/"
        // Max-Age wins over Expires and counts from now; zero or less expires the cookie at once.
        val normalizedExpires = cookie.maxAge?.let { GMTDate(currentTimeMillis() + it * 1000L) } ?: cookie.expires
        return cookie.copy(
            domain = normalizedDomain,
            path = normalizedPath,
            expires = normalizedExpires
        )
    }

    private fun Cookie.toStored(): StoredCookie = StoredCookie(
        name = name,
        value = value,
        domain = domain,
        path = path,
        secure = secure,
        httpOnly = httpOnly,
        maxAge = maxAge,
        expiresEpochMs = expires?.timestamp
    )

    private fun StoredCookie.toCookie(): Cookie = Cookie(
        name = name,
        value = value,
        domain = domain,
        path = path,
        secure = secure,
        httpOnly = httpOnly,
        maxAge = maxAge,
        expires = expiresEpochMs?.let { GMTDate(it) },
        encoding = CookieEncoding.URI_ENCODING
    )

    /**
     * Milliseconds since the epoch, the same unit stored in expiresEpochMs.
     */
    private fun currentTimeMillis(): Long = GMTDate().timestamp
}
