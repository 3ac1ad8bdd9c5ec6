/*
 * Android versions of the dynamic color scheme functions. On API 31 (Build.VERSION_CODES.S) and
 * later, they build the scheme from the system's dynamic colors through the current context; on
 * older versions, they return the given default unchanged.
 */
package com.cytavia.kmm.commons.platform.color

import android.os.Build
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

@Composable
fun dynamicDarkColorScheme(default: ColorScheme): ColorScheme {
    val context = LocalContext.current

    // The dynamic color APIs exist only from API 31, so older devices fall back to the default.
    val scheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        dynamicDarkColorScheme(context)
    } else
        default

    return scheme
}

@Composable
fun dynamicLightColorScheme(default: ColorScheme): ColorScheme {
    val context = LocalContext.current

    val scheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        dynamicLightColorScheme(context)
    } else
        default

    return scheme
}
