package com.cytavia.store.platform

import com.cytavia.store.model.install.StoreDownloadRequest
import com.cytavia.store.model.install.StoreInstallOutcome

/**
 * Downloads and installs one app version, suspending until its outcome is known.
 */
interface StoreInstallRunner {
    suspend fun start(request: StoreDownloadRequest): StoreInstallOutcome
}
