/*
 * Immutable serializable list of installed app records, looked up and replaced by their app id and
 * platform pair.
 */
package com.cytavia.store.model.datastore.installed

import kotlinx.serialization.Serializable

@Serializable
data class InstalledAppsData(
    val apps: List<InstalledAppRecord> = emptyList(),
) {
    fun find(appId: String, platform: String): InstalledAppRecord? =
        apps.firstOrNull { it.appId == appId && it.platform == platform }

    /**
     * Removes every existing match and appends the record, so an updated entry moves to the end.
     */
    fun upsert(record: InstalledAppRecord): InstalledAppsData =
        copy(apps = apps.filterNot { it.appId == record.appId && it.platform == record.platform } + record)

    companion object {
        fun empty() = InstalledAppsData(apps = emptyList())
    }
}
