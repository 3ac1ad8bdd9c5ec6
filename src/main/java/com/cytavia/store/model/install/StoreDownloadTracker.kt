/*
 * Keeps the current APK download progress as nullable state and broadcasts install outcomes as
 * one-shot events; emitOutcome clears progress before it sends the outcome.
 */
package com.cytavia.store.model.install

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/** Прогресс загрузки APK и результаты установки. */
class StoreDownloadTracker {
    private val _progress = MutableStateFlow<StoreDownloadProgress?>(null)
    val progress: StateFlow<StoreDownloadProgress?> = _progress.asStateFlow()

    /**
     * There is no replay, so only active collectors get an outcome; up to 16 pending outcomes are
     * buffered before emit suspends.
     */
    private val _outcomes = MutableSharedFlow<StoreInstallOutcome>(
        extraBufferCapacity = 16,
    )
    val outcomes: SharedFlow<StoreInstallOutcome> = _outcomes.asSharedFlow()

    fun setProgress(progress: StoreDownloadProgress?) {
        _progress.value = progress
    }

    suspend fun emitOutcome(outcome: StoreInstallOutcome) {
        _progress.value = null
        _outcomes.emit(outcome)
    }
}
