/*
 * Checks tracked apps against the store API and installs newer versions when the auto-update
 * setting is on. runIfEnabled reads the settings, keeps only installed-app records for the current
 * platform, and hands each one to updateIfNeeded in turn. updateIfNeeded fetches the app detail
 * and picks that platform's latest version. It compares that version with what is installed,
 * starts an install when they differ, and writes the new version back to the store only after a
 * successful outcome.
 */
package com.cytavia.store.view.model.home

import com.cytavia.store.model.api.store.latestVersionFor
import com.cytavia.store.model.datastore.installed.InstalledAppRecord
import com.cytavia.store.model.install.InstalledPackageVersion
import com.cytavia.store.model.install.StoreDownloadRequest
import com.cytavia.store.model.install.StoreInstallAction
import com.cytavia.store.model.install.StoreInstallOutcome
import com.cytavia.store.model.install.storeInstallAction
import com.cytavia.store.platform.InstalledPackageLookup
import com.cytavia.store.platform.StoreInstallRunner
import com.cytavia.store.services.DataStoreService
import com.cytavia.store.services.StoreApiService
import com.cytavia.store.storePlatform

class AutoUpdateCoordinator(
    private val apiService: StoreApiService,
    private val dataStoreService: DataStoreService,
    private val packageLookup: InstalledPackageLookup,
    private val installRunner: StoreInstallRunner,
) {

    /**
     * Returns before reading the installed-apps store when autoUpdateApps is false, and records
     * for other platforms are never checked.
     */
    suspend fun runIfEnabled() {
        val autoUpdate = dataStoreService.getSettingsStore().load().autoUpdateApps
        if (!autoUpdate) return
        val platform = storePlatform()
        val tracked = dataStoreService.getInstalledAppsStore()
            .load()
            .apps
            .filter { it.platform == platform }

        for (app in tracked) {
            updateIfNeeded(app, platform)
        }
    }

    private suspend fun updateIfNeeded(app: InstalledAppRecord, platform: String) {
        // A failure fetching the detail, a missing latest version or an unknown installed version
        // each skips only this app, and the loop goes on with the rest.
        val detail = runCatching { apiService.getApp(app.appId) }.getOrNull() ?: return
        val latest = detail.latestVersionFor(platform) ?: return
        val installed = resolveInstalled(app) ?: return
        // Every action other than UP_TO_DATE leads to a download and install.
        if (storeInstallAction(latest.versionCode, latest.versionName, installed) == StoreInstallAction.UP_TO_DATE) {
            return
        }

        // When the version has no MIME type, the standard Android package type is assumed.
        val request = StoreDownloadRequest(
            appId = app.appId,
            versionId = latest.id,
            versionCode = latest.versionCode,
            versionName = latest.versionName,
            appName = detail.name,
            fileName = latest.fileName,
            mimeType = latest.mimeType ?: "application/vnd.android.package-archive",
            sizeBytes = latest.sizeBytes,
        )

        val outcome = installRunner.start(request)
        // Any outcome other than Installed leaves the stored record unchanged, so the app is
        // compared again on the next run.
        if (outcome !is StoreInstallOutcome.Installed) return

        dataStoreService.getInstalledAppsStore().update { data ->
            data.upsert(
                InstalledAppRecord(
                    appId = app.appId,
                    versionCode = latest.versionCode,
                    versionName = latest.versionName,
                    platform = platform,
                ),
            )
        }
    }

    // Outside Android, the recorded version stands in when the package lookup finds nothing.
    private fun resolveInstalled(app: InstalledAppRecord): InstalledPackageVersion? {
        val platformValue = packageLookup.installedVersion(app.appId)
        // On Android, a null lookup result makes updateIfNeeded skip the app.
        return if (storePlatform() == "android") {
            platformValue
        } else {
            platformValue ?: InstalledPackageVersion(
                versionCode = app.versionCode,
                versionName = app.versionName,
            )
        }
    }
}
