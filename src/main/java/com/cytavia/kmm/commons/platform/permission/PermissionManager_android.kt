/*
 * Creates one PermissionManager for the current Android context inside Compose. It also calls
 * onScreenResumed on that manager each time the host lifecycle reaches ON_RESUME while this
 * composable stays in the composition.
 */
package com.cytavia.kmm.commons.platform.permission

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.cytavia.kmm.commons.platform.buildconfig.BuildConfig

@Composable
fun rememberPermissionManager(buildConfig: BuildConfig): PermissionManager {
    val context = LocalContext.current
    // With no keys, remember keeps the first instance across recompositions, so a later context or
    // buildConfig is not picked up.
    val permissionManager = remember { PermissionManager(context, buildConfig) }

    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on lifecycle, so a new owner disposes the old observer and registers on the new
    // lifecycle, and no observer is left attached.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                permissionManager.onScreenResumed()
            }
        }
        lifecycle.addObserver(observer)

        onDispose {
            lifecycle.removeObserver(observer)
        }
    }

    return permissionManager
}
