/*
 * Implements the Store backend calls on the Ktor client held by KtorService, joining each route
 * onto a base URL with its trailing slashes removed. Sign-up, sign-in, session, sign-out and
 * legal-document calls go straight to the client. App listing, app detail, version listing,
 * downloads and media bytes run inside sessionAuthService.execute and throw
 * SessionUnauthorizedException out of that block on a 401 response. Downloads stream the body in
 * 64 KiB chunks to the caller's onBytes callback while reporting throttled progress, and return
 * the file name, MIME type and count of bytes actually written.
 */
package com.cytavia.store.services

import androidx.compose.ui.text.intl.Locale
import com.cytavia.store.constants.ConstantsApi
import com.cytavia.store.model.api.auth.AuthSessionResponse
import com.cytavia.store.model.api.auth.SignInRequest
import com.cytavia.store.model.api.auth.SignUpRequest
import com.cytavia.store.model.api.store.CursorPageDto
import com.cytavia.store.model.api.store.StoreAppDetailDto
import com.cytavia.store.model.api.store.StoreAppDto
import com.cytavia.store.model.api.store.StoreAppVersionDto
import com.cytavia.store.model.api.terms.TermsEntity
import com.cytavia.store.model.install.DownloadedFileMeta
import com.cytavia.store.model.install.parseContentDispositionFileName
import com.cytavia.store.model.install.safeDownloadFileName
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.plugins.skipSavingBody
import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.prepareGet
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.readAvailable
import kotlin.time.TimeSource

/** Buffer size for chunked downloads. */
private const val DOWNLOAD_CHUNK_BYTES = 64 * 1024

/** Minimum interval between UI progress updates. */
private const val PROGRESS_THROTTLE_MS = 200L

class StoreApiServiceImpl(
    private val ktorService: KtorService,
    private val sessionAuthService: SessionAuthService,
) : StoreApiService {

    /**
     * A getter rather than a stored value, so each call uses whatever client ktorService holds at
     * that moment.
     */
    private val httpClient: HttpClient get() = ktorService.httpClient
    /**
     * Trailing slashes are stripped because every route appended below begins with '/', so a base
     * ending in "api/" becomes "api" and joins with a single slash.
     */
    private val baseUrl: String = ConstantsApi.API_ENTRY_POINT.trimEnd('/')

    override suspend fun signUp(email: String, password: String, name: String): AuthSessionResponse =
        httpClient.post("$baseUrl${ConstantsApi.ROUTE_AUTH_SIGN_UP}") {
            // A refused sign-up throws ClientRequestException, whose body carries the server's message.
            expectSuccess = true
            contentType(ContentType.Application.Json)
            setBody(SignUpRequest(email = email, password = password, name = name))
        }.body()

    /**
     * Unlike getSession, a non-2xx status here throws instead of returning a value, so callers
     * must catch the exception to report the refusal.
     */
    override suspend fun signIn(email: String, password: String): AuthSessionResponse =
        httpClient.post("$baseUrl${ConstantsApi.ROUTE_AUTH_SIGN_IN}") {
            // A refused sign-in throws ClientRequestException, whose body carries the server's message.
            expectSuccess = true
            contentType(ContentType.Application.Json)
            setBody(
                SignInRequest(
                    email = email,
                    password = password,
                ),
            )
        }.body()

    override suspend fun getSession(): AuthSessionResponse? {
        val response = httpClient.get("$baseUrl${ConstantsApi.ROUTE_AUTH_SESSION}")
        // Any non-2xx status, including 401, is read as having no session and yields null instead
        // of throwing; only transport or parsing failures propagate.
        if (!response.status.isSuccess()) return null
        return response.body()
    }

    override suspend fun signOut() {
        // The response is discarded and expectSuccess is not set, so this method does not inspect
        // the status.
        httpClient.post("$baseUrl${ConstantsApi.ROUTE_AUTH_SIGN_OUT}")
    }

    /**
     * Legal documents are not wrapped in sessionAuthService.execute and do not go through the 401
     * check in authenticatedGet.
     */
    override suspend fun getTermsAndConditions(): TermsEntity =
        fetchLegalDocument("$baseUrl${ConstantsApi.ROUTE_TERMS_AND_CONDITIONS}")

    override suspend fun getPrivacyPolicy(): TermsEntity =
        fetchLegalDocument("$baseUrl${ConstantsApi.ROUTE_PRIVACY_POLICY}")

    override suspend fun listApps(cursorId: String?, cursorCreatedAt: String?, limit: Int): CursorPageDto<StoreAppDto> =
        sessionAuthService.execute {
            authenticatedGet("$baseUrl${ConstantsApi.ROUTE_STORE_APPS}") {
                parameter("limit", limit)
                // Cursor parameters are sent only when non-blank, so null or blank cursors produce
                // a request carrying only limit.
                if (!cursorId.isNullOrBlank()) parameter("cursorId", cursorId)
                if (!cursorCreatedAt.isNullOrBlank()) parameter("cursorCreatedAt", cursorCreatedAt)
            }.body()
        }

    override suspend fun getApp(appId: String): StoreAppDetailDto =
        sessionAuthService.execute {
            // appId is inserted into the path exactly as given; this method applies no encoding to
            // it.
            authenticatedGet("$baseUrl/store/apps/$appId").body()
        }

    override suspend fun listVersions(
        appId: String,
        platform: String?,
        cursorId: String?,
        cursorCreatedAt: String?,
        limit: Int,
    ): CursorPageDto<StoreAppVersionDto> =
        sessionAuthService.execute {
            authenticatedGet("$baseUrl/store/apps/$appId/versions") {
                parameter("limit", limit)
                // The platform filter follows the same rule as the cursors and is omitted when
                // null or blank.
                if (!platform.isNullOrBlank()) parameter("platform", platform)
                if (!cursorId.isNullOrBlank()) parameter("cursorId", cursorId)
                if (!cursorCreatedAt.isNullOrBlank()) parameter("cursorCreatedAt", cursorCreatedAt)
            }.body()
        }

    override suspend fun downloadVersion(
        appId: String,
        versionId: String,
        expectedSizeBytes: Long,
        onBytes: (ByteArray, count: Int) -> Unit,
        onProgress: (bytesRead: Long, totalBytes: Long) -> Unit,
    ): DownloadedFileMeta =
        sessionAuthService.execute {
            // prepareGet defers sending until execute, so the response body can be consumed as a
            // stream inside the execute block instead of being read fully first.
            val statement =
                httpClient.prepareGet("$baseUrl/store/apps/$appId/versions/$versionId/download") {
                    // Stops Ktor from buffering the whole body, which lets bodyAsChannel below
                    // stream it chunk by chunk.
                    skipSavingBody()
                    // Requesting identity encoding keeps the transferred bytes equal to the file
                    // bytes, so Content-Length can serve as the progress total.
                    header(HttpHeaders.AcceptEncoding, "identity")
                    // Five-minute request and socket limits give large files time to finish.
                    timeout {
                        requestTimeoutMillis = 300_000
                        socketTimeoutMillis = 300_000
                    }
                }

            // This path bypasses authenticatedGet, so the 401-to-SessionUnauthorizedException
            // conversion is repeated here by hand.
            statement.execute { response: HttpResponse ->
                if (response.status == HttpStatusCode.Unauthorized) {
                    throw SessionUnauthorizedException()
                }
                val fallbackName = "$appId-$versionId.bin"
                // A missing Content-Disposition header is passed to the parser as an empty string,
                // and the result is cleaned by safeDownloadFileName with "appId-versionId.bin" as
                // the fallback.
                val rawName = parseContentDispositionFileName(response.headers[HttpHeaders.ContentDisposition].orEmpty())
                val safeName = safeDownloadFileName(rawName, fallbackName)
                // A missing Content-Type falls back to the generic binary type.
                val mimeType = response.headers[HttpHeaders.ContentType] ?: "application/octet-stream"
                val declaredTotal = resolveTotalBytes(response, expectedSizeBytes)

                val channel: ByteReadChannel = response.bodyAsChannel()
                // written counts the bytes actually passed to onBytes, and it becomes sizeBytes
                // even when it differs from declaredTotal.
                val written = copyChannelWithProgress(
                    channel = channel,
                    totalBytes = declaredTotal,
                    onBytes = onBytes,
                    onProgress = onProgress,
                )

                DownloadedFileMeta(fileName = safeName, mimeType = mimeType, sizeBytes = written)
            }
        }

    override suspend fun downloadMediaBytes(path: String): ByteArray =
        sessionAuthService.execute {
            // Values starting with "http" are used as full URLs; anything else is appended to
            // baseUrl, so relative paths need a leading '/'.
            val url = if (path.startsWith("http")) path else "$baseUrl$path"
            // readBytes loads the entire body into memory, under a two-minute request limit.
            authenticatedGet(url) {
                timeout { requestTimeoutMillis = 120_000 }
            }.readBytes()
        }

    /**
     * Reuses one 64 KiB buffer for every read, so onBytes must consume or copy each slice before
     * returning, because the next read overwrites it. Returns the total number of bytes read.
     */
    private suspend fun copyChannelWithProgress(
        channel: ByteReadChannel,
        totalBytes: Long,
        onBytes: (ByteArray, count: Int) -> Unit,
        onProgress: (bytesRead: Long, totalBytes: Long) -> Unit,
    ): Long {
        val buffer = ByteArray(DOWNLOAD_CHUNK_BYTES)
        var read: Int
        var total = 0L
        // -1 makes the first computed percentage always count as a change.
        var lastMetaPct = -1
        var lastProgressEmitMs = 0L
        val clock = TimeSource.Monotonic
        val start = clock.markNow()

        // Reports progress when the percentage changes, at least every 200 ms, or on completion.
        fun emitIfMeaningful() {
            // With an unknown total of 0 the percentage stays 0, leaving only the time rule; for
            // example 32768 of 131072 bytes gives 25.
            val pct = if (totalBytes <= 0L) 0 else ((total * 100L) / totalBytes).toInt()
            val elapsedMs = start.elapsedNow().inWholeMilliseconds
            val isFinal = totalBytes > 0 && total == totalBytes
            // Any one condition is enough: a new whole percent, 200 ms since the last report, or
            // having read exactly the declared total.
            val shouldEmit = pct != lastMetaPct ||
                elapsedMs - lastProgressEmitMs >= PROGRESS_THROTTLE_MS || isFinal
            if (!shouldEmit) return
            lastMetaPct = pct
            lastProgressEmitMs = elapsedMs
            onProgress(total, totalBytes)
        }

        // An initial zero report lets the UI show the total before any data arrives.
        onProgress(0L, totalBytes)

        // An already closed channel, such as an empty body, reports 0 again and returns 0.
        if (channel.isClosedForRead) {
            onProgress(total, totalBytes)
            return total
        }

        channel.awaitContent()
        // awaitContent suspends until data arrives or the channel closes, and a non-positive read
        // then ends the loop.
        read = channel.readAvailable(buffer, 0, buffer.size)
        while (read > 0) {
            onBytes(buffer, read)
            total += read
            emitIfMeaningful()
            // Closing after a chunk triggers a final report and break; read stays positive, so the
            // check below is skipped and the final report is not sent twice.
            if (channel.isClosedForRead) {
                onProgress(total, totalBytes)
                break
            }
            channel.awaitContent()
            read = channel.readAvailable(buffer, 0, buffer.size)
        }
        // Reached with a non-positive read only when the loop ended on an empty read, which still
        // needs its closing report.
        if (read <= 0) {
            onProgress(total, totalBytes)
        }
        return total
    }

    /**
     * Prefers a positive Content-Length, then a positive expectedSizeBytes, and otherwise returns
     * 0 for unknown; for example no header with expected 5_000_000 gives 5_000_000.
     */
    private fun resolveTotalBytes(response: HttpResponse, expectedSizeBytes: Long): Long {
        val contentLen = response.contentLength()?.takeIf { it > 0 }
        if (contentLen != null) {
            return contentLen
        }
        return if (expectedSizeBytes > 0) expectedSizeBytes else 0L
    }

    private suspend fun fetchLegalDocument(url: String): TermsEntity =
        httpClient.get(url) {
            contentType(ContentType.Application.Json)
            // Sends the current Compose locale as a language tag, so the server can pick the
            // document's language.
            header(HttpHeaders.AcceptLanguage, Locale.current.toLanguageTag())
        }.body()

    /**
     * Turns a 401 into SessionUnauthorizedException for the surrounding
     * sessionAuthService.execute; every other status is returned unchecked to the caller's body()
     * or readBytes().
     */
    private suspend fun authenticatedGet(
        url: String,
        block: HttpRequestBuilder.() -> Unit = {},
    ): HttpResponse {
        val response = httpClient.get(url) { block() }
        if (response.status == HttpStatusCode.Unauthorized) {
            throw SessionUnauthorizedException()
        }
        return response
    }
}
