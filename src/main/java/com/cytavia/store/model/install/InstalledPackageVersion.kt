/*
 * Version code and version name of an installed package.
 */
package com.cytavia.store.model.install

data class InstalledPackageVersion(
    val versionCode: Int,
    val versionName: String,
)
