/*
 * Contract for installing an app from a local file and for copying a file into Downloads.
 */
package com.cytavia.store.platform

import com.cytavia.store.model.install.AppInstallResult

interface AppInstaller {
    suspend fun installFromFile(filePath: String, appId: String): AppInstallResult
    suspend fun saveToDownloads(filePath: String, fileName: String): String
}
