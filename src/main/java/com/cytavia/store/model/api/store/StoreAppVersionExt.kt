/*
 * Picks the newest version of an app's details for a given platform.
 */
package com.cytavia.store.model.api.store

fun StoreAppDetailDto.latestVersionFor(platform: String): StoreAppVersionDto? {
    // Platform matching ignores case, the highest versionCode wins with ties keeping the first
    // one, and no match returns null.
    return latestVersions
        .filter { it.platform.equals(platform, ignoreCase = true) }
        .maxByOrNull { it.versionCode }
}
