/*
 * Declares every screen destination as one sealed, serializable hierarchy: objects name
 * argument-free screens, while data classes carry the values their screen needs through Kotlin
 * Serialization.
 */
package com.cytavia.store.view.navigation

import kotlinx.serialization.Serializable

/**
 * Type-safe navigation routes using Kotlin Serialization
 * These routes are strongly typed and provide compile-time safety
 */
@Serializable
sealed class AppRoutes {

    @Serializable
    data object SignIn : AppRoutes()

    @Serializable
    data object SignUp : AppRoutes()

    @Serializable
    data object Home : AppRoutes()

    @Serializable
    data object Settings : AppRoutes()

    @Serializable
    data class Terms(
        val termType: String
    ) : AppRoutes()

    @Serializable
    data class AppDetail(
        val appId: String
    ) : AppRoutes()

    /**
     * None of these four fields has a default, so every navigation to this route must supply all
     * of them.
     */
    @Serializable
    data class AppImageViewer(
        val appId: String,
        val startIndex: Int,
        val hasBanner: Boolean,
        val screenshotCount: Int
    ) : AppRoutes()
}
