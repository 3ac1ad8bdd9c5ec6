/*
 * Styles the status and navigation bars for the store theme. ApplyStoreSystemBars finds the
 * hosting activity by unwrapping the view's context. A launched effect then turns on edge-to-edge
 * with fully transparent scrims and picks the dark or light bar style from the flag. It does
 * nothing when no ComponentActivity hosts the view.
 */
package com.cytavia.store.view.theme

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalView

@Composable
internal fun ApplyStoreSystemBars(isDark: Boolean) {
    val view = LocalView.current
    val context = view.context
    val activity = context.findActivity()
    val componentActivity = activity as? ComponentActivity

    // Keyed on the flag and the activity, so enableEdgeToEdge runs again only when one of them
    // changes, not on every recomposition.
    LaunchedEffect(isDark, componentActivity) {
        if (componentActivity == null) {
            return@LaunchedEffect
        }

        // Both bars share one style, so status and navigation icons always switch together.
        val systemBarStyle = if (isDark) {
            SystemBarStyle.dark(scrim = Color.TRANSPARENT)
        } else {
            SystemBarStyle.light(
                scrim = Color.TRANSPARENT,
                darkScrim = Color.TRANSPARENT,
            )
        }

        componentActivity.enableEdgeToEdge(
            statusBarStyle = systemBarStyle,
            navigationBarStyle = systemBarStyle,
        )
    }
}

/**
 * Follows the baseContext chain through wrappers. It returns null when the chain ends at a context
 * that is neither a wrapper nor an Activity.
 */
private fun Context.findActivity(): Activity? {
    var current: Context = this
    while (current is ContextWrapper) {
        if (current is Activity) {
            return current
        }
        current = current.baseContext
    }
    return null
}
