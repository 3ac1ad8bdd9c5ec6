/*
 * Composable that shows content only after the library is set up. A LaunchedEffect keyed on
 * appName loads the source maps and calls KmmSettings.init, then flips visible. Until that
 * happens, the optional loading slot is rendered instead.
 */
@file:JvmName("KmmSettingsKt")

package com.cytavia.kmm.commons.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.cytavia.debug.utils.initSourceMaps
import com.cytavia.logger.Logger
import com.cytavia.logger.LoggerImpl

@Composable
fun KmmSettingsContext(
    appName: String,
    sourceMapFiles: List<String> = listOf("composeApp.js"),
    logger: Logger = LoggerImpl(),
    indexedDbLogger: Logger = logger,
    loading: @Composable() (() -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // remember keeps the flag across recompositions, and nothing sets it back to false.
    var visible by remember { mutableStateOf(false) }

    LaunchedEffect(appName) {
        // A blank appName skips setup, so content never appears and loading stays on screen.
        if (appName.isNotBlank()) {
            initSourceMaps(sourceMapFiles)
            KmmSettings.init(appName, logger, indexedDbLogger)
            visible = true
        }
    }

    if (visible)
        content()
    else
        loading?.invoke()
}
