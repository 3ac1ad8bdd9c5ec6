/*
 * Exposes the screen orientation to Compose as state, so a change triggers recomposition. It
 * mirrors the remembered provider's orientation in a state and registers a listener that writes
 * each update into it, for as long as the composable stays in the composition.
 */
@file:JvmName("ScreenOrientationProviderKt")

package com.cytavia.kmm.commons.platform.orientation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf

import com.cytavia.kmm.commons.platform.orientation.model.ScreenOrientation

@Composable
fun rememberScreenOrientation(): ScreenOrientation {
    val provider = rememberScreenOrientationProvider()
    val state = remember { mutableStateOf(provider.screenOrientation) }

    // Keyed on Unit, so the listener is added once when the composable enters the composition and
    // removed in onDispose.
    DisposableEffect(Unit) {
        val listener = object : OrientationChangeListener {
            override fun onChange(orientation: ScreenOrientation) {
                state.value = orientation
            }
        }

        provider.addOrientationChangeListener(listener)
        // The provider may have taken the configuration's orientation before the listener was added.
        state.value = provider.screenOrientation

        onDispose {
            provider.removeOrientationChangeListener(listener)
        }
    }

    return state.value
}
