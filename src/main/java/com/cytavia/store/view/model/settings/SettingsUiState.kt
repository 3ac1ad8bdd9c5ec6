/*
 * Holds the settings screen's state, with defaults that are shown before any stored values arrive.
 */
package com.cytavia.store.view.model.settings

data class SettingsUiState(
    val autoUpdateApps: Boolean = true,
    val useDynamicColor: Boolean = false,
    val isDynamicColorSupported: Boolean = false,
    val isLoading: Boolean = true
)
