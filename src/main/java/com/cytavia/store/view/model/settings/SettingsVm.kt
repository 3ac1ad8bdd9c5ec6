/*
 * Connects the persisted settings store to the settings screen. A coroutine started at creation
 * collects the store's flow and rebuilds the whole UI state on each emission. The setters change
 * the local state first and then write the same change to the store.
 */
package com.cytavia.store.view.model.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavia.store.isDynamicColorSupported
import com.cytavia.store.services.DataStoreService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SettingsVm(
    private val dataStoreService: DataStoreService
) : ViewModel() {

    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val store = dataStoreService.getSettingsStore()
            // This collect keeps running as long as viewModelScope lives. Each emission replaces
            // any local edit and clears isLoading.
            store.flow().collect { data ->
                _uiState.value = SettingsUiState(
                    autoUpdateApps = data.autoUpdateApps,
                    useDynamicColor = data.useDynamicColor,
                    isDynamicColorSupported = isDynamicColorSupported(),
                    isLoading = false
                )
            }
        }
    }

    fun setAutoUpdateApps(enabled: Boolean) {
        viewModelScope.launch {
            // Changing the local state before the store write lets the screen show the toggle
            // without waiting for it to be saved.
            _uiState.value = _uiState.value.copy(autoUpdateApps = enabled)
            val store = dataStoreService.getSettingsStore()
            store.update { it.copy(autoUpdateApps = enabled) }
        }
    }

    fun setUseDynamicColor(enabled: Boolean) {
        // Turning dynamic color on is ignored where it is unsupported, so enabled=true leaves both
        // state and store unchanged there. Turning it off always goes ahead.
        if (enabled && !isDynamicColorSupported()) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(useDynamicColor = enabled)
            val store = dataStoreService.getSettingsStore()
            store.update { it.copy(useDynamicColor = enabled) }
        }
    }
}
