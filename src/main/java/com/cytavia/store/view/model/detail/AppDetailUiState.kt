/*
 * Holds everything the app detail screen shows: catalog detail, the catalog version for this
 * platform, the installed version, loading, install and download progress, and error and tutorial
 * flags. It also works out which install action to offer by handing both versions to
 * storeInstallAction.
 */
package com.cytavia.store.view.model.detail

import com.cytavia.store.model.api.store.StoreAppDetailDto
import com.cytavia.store.model.api.store.StoreAppVersionDto
import com.cytavia.store.model.install.InstalledPackageVersion
import com.cytavia.store.model.install.StoreDownloadPhase
import com.cytavia.store.model.install.StoreInstallAction
import com.cytavia.store.model.install.storeInstallAction

/**
 * The defaults describe the first screen, which is still loading with nothing known yet.
 */
data class AppDetailUiState(
    val detail: StoreAppDetailDto? = null,
    val platformVersion: StoreAppVersionDto? = null,
    val installedVersionCode: Int? = null,
    val installedVersionName: String? = null,
    val isLoading: Boolean = true,
    val isInstalling: Boolean = false,
    /** 0..100 when downloading a package */
    val downloadPercent: Int? = null,
    val downloadPhase: StoreDownloadPhase? = null,
    val errorMessage: String? = null,
    val showInstallTutorial: Boolean = false,
    val tutorialApkPath: String? = null,
) {
    /** Install when either the platform or the installed version is unknown. */
    val installAction: StoreInstallAction
        get() {
            val pv = platformVersion ?: return StoreInstallAction.INSTALL
            // An installed version code without a catalog version, or the reverse, still gives
            // INSTALL.
            val installed = installedVersionCode ?: return StoreInstallAction.INSTALL
            // A missing installed version name is passed as an empty string.
            return storeInstallAction(
                catalogVersionCode = pv.versionCode,
                catalogVersionName = pv.versionName,
                installed =
                    InstalledPackageVersion(
                        versionCode = installed,
                        versionName = installedVersionName.orEmpty(),
                    ),
            )
        }
}
