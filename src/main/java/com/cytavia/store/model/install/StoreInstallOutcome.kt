/*
 * Models how one APK download ends: installed, failed or saved to downloads.
 */
package com.cytavia.store.model.install

/** Результат скачивания или установки APK. */
sealed class StoreInstallOutcome {
    /**
     * Lets collectors match an outcome to its app without checking the subtype.
     */
    abstract val appId: String

    data class Installed(
        override val appId: String,
        val versionCode: Int,
        val versionName: String,
    ) : StoreInstallOutcome()

    data class Failed(
        override val appId: String,
        val message: String,
    ) : StoreInstallOutcome()

    data class SavedToDownloads(
        override val appId: String,
        val displayPath: String,
    ) : StoreInstallOutcome()
}
