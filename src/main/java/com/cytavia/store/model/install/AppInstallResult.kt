/*
 * Outcome of an app install: success, or a failure carrying a message and a cancelled flag.
 */
package com.cytavia.store.model.install

sealed class AppInstallResult {
    data object Success : AppInstallResult()
    data class Failed(
        val message: String,
        val cancelled: Boolean = false,
    ) : AppInstallResult()
}
