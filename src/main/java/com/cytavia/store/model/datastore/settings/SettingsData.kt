/*
 * Serializable user settings whose defaults turn app auto-update on and dynamic color off.
 */
package com.cytavia.store.model.datastore.settings

import kotlinx.serialization.Serializable

@Serializable
data class SettingsData(
    val autoUpdateApps: Boolean = true,
    val useDynamicColor: Boolean = false,
) {
    companion object {
        fun empty() = SettingsData()
    }
}
