package com.cytavia.kmm.commons.platform.platform

/**
 * True when the Kotlin API the program runs on is at least [major].[minor].[patch].
 */
fun apiVersionIsAtLeast(major: Int, minor: Int, patch: Int): Boolean =
    KotlinVersion.CURRENT.isAtLeast(major, minor, patch)
