package com.cytavia.store.services

import com.cytavia.store.model.api.auth.AuthSessionResponse
import com.cytavia.store.model.api.store.CursorPageDto
import com.cytavia.store.model.api.store.StoreAppDetailDto
import com.cytavia.store.model.api.store.StoreAppDto
import com.cytavia.store.model.api.store.StoreAppVersionDto
import com.cytavia.store.model.api.terms.TermsEntity
import com.cytavia.store.model.install.DownloadedFileMeta

/**
 * HTTP surface for the Store backend.
 */
interface StoreApiService {
    /** Returns the current session state, or null when there is no valid session. */
    suspend fun getSession(): AuthSessionResponse?

    /**
     * Paging is keyed by the last item's id and creation time; passing both as null starts from
     * the first page.
     */
    suspend fun listApps(
        cursorId: String? = null,
        cursorCreatedAt: String? = null,
        limit: Int = 20,
    ): CursorPageDto<StoreAppDto>

    /**
     * Throws when the app could not be loaded.
     */
    suspend fun getApp(appId: String): StoreAppDetailDto

    /** Throws when the server refuses the credentials. */
    suspend fun signIn(email: String, password: String): AuthSessionResponse

    suspend fun signUp(
        email: String,
        password: String,
        name: String,
    ): AuthSessionResponse

    suspend fun signOut()

    /** Cursor-paged versions for [appId], optionally restricted to [platform]. */
    suspend fun listVersions(
        appId: String,
        platform: String? = null,
        cursorId: String? = null,
        cursorCreatedAt: String? = null,
        limit: Int = 20,
    ): CursorPageDto<StoreAppVersionDto>

    suspend fun getTermsAndConditions(): TermsEntity

    /**
     * Returns the same TermsEntity type as the terms, so callers tell the two documents apart only
     * by which method they called.
     */
    suspend fun getPrivacyPolicy(): TermsEntity

    /**
     * Downloads the file for (appId, versionId).
     * onBytes(buffer, count) receives each chunk; onProgress(bytesRead, totalBytes) reports progress.
     */
    suspend fun downloadVersion(
        appId: String,
        versionId: String,
        expectedSizeBytes: Long,
        onBytes: (chunk: ByteArray, chunkSize: Int) -> Unit,
        onProgress: (bytesRead: Long, totalBytes: Long) -> Unit,
    ): DownloadedFileMeta

    /** Downloads the raw bytes of the media file at [path]; throws when it cannot be fetched. */
    suspend fun downloadMediaBytes(path: String): ByteArray
}
