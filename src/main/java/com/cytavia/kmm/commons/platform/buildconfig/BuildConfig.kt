/*
 * Immutable value holding a build's identity and version details, compared by value.
 */
package com.cytavia.kmm.commons.platform.buildconfig

data class BuildConfig(
    val debug: Boolean,
    val applicationId: String,
    val buildType: String,
    val versionCode: Int,
    val versionName: String
)
