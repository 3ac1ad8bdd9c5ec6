/*
 * Byte progress of one app's download within a given phase.
 */
package com.cytavia.store.model.install

data class StoreDownloadProgress(
    val appId: String,
    val bytesRead: Long,
    val totalBytes: Long,
    val phase: StoreDownloadPhase,
) {
    val isDeterminate: Boolean get() = totalBytes > 0

    /**
     * Returns 0 when the total is unknown. For example, 512 of 2048 bytes gives 25, and the result
     * is clamped to 0..100.
     */
    val percent: Int
        get() = if (!isDeterminate) 0 else ((bytesRead * 100) / totalBytes).toInt().coerceIn(0, 100)
}
