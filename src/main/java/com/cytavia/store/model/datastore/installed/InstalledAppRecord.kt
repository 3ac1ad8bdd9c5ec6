/*
 * Serializable record of one installed app version on a platform; versionName may be omitted.
 */
package com.cytavia.store.model.datastore.installed

import kotlinx.serialization.Serializable

@Serializable
data class InstalledAppRecord(
    val appId: String,
    val versionCode: Int,
    val versionName: String = "",
    val platform: String,
)
