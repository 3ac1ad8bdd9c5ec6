/*
 * Stage a store download is in, reported alongside its progress.
 */
package com.cytavia.store.model.install

enum class StoreDownloadPhase {
    DOWNLOADING,
    INSTALLING,
    SAVING_TO_DOWNLOADS,
}
