/*
 * Creates one ScreenOrientationProvider per composition and keeps it in sync with
 * LocalConfiguration's orientation.
 */
@file:JvmName("ScreenOrientationProvider_androidKt")

package com.cytavia.kmm.commons.platform.orientation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration

import com.cytavia.kmm.commons.compose.isInspectionMode

@Composable
fun rememberScreenOrientationProvider(): ScreenOrientationProvider {
    val configuration = LocalConfiguration.current
    val provider = remember {
        ScreenOrientationProvider()
    }

    // In inspection mode the orientation is set during composition itself, on every recomposition.
    if (isInspectionMode()) {
        // when the preview is enabled, manually
        // sets the screen orientation
        provider.setScreenOrientation(configuration.orientation)
    }

    // Runs on first composition and again whenever the configuration orientation changes, updating
    // the provider and notifying its listeners.
    LaunchedEffect(configuration.orientation) {
        provider.setScreenOrientation(configuration.orientation)
    }

    return provider
}
