/*
 * Wraps Compose content in a Material 3 theme. A private helper picks the color scheme from the
 * two flags, the system bars are styled to match, and MaterialTheme publishes the scheme.
 * storeTopAppBarColors reads MaterialTheme.colorScheme, so it returns the store colors only when
 * called inside StoreAppTheme.
 */
package com.cytavia.store.view.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import com.cytavia.kmm.commons.platform.color.dynamicDarkColorScheme
import com.cytavia.kmm.commons.platform.color.dynamicLightColorScheme

/**
 * With dynamicColor false (the default), the dark fallback is used even when darkTheme is false,
 * so a light system setting still gets Navy surfaces.
 */
@Composable
fun StoreAppTheme(
    dynamicColor: Boolean = false,
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val colorScheme = storeColorScheme(
        dynamicColor = dynamicColor,
        darkTheme = darkTheme,
        fallback = cytaViaDarkColorScheme(),
    )

    // Without dynamic colors the fallback scheme is dark, so the bars stay dark too.
    ApplyStoreSystemBars(isDark = !dynamicColor || darkTheme)

    MaterialTheme(
        colorScheme = colorScheme,
        content = content,
    )
}

/**
 * Surface is used for both the normal and the scrolled container, so the bar keeps the same color
 * when content scrolls under it.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
fun storeTopAppBarColors(): TopAppBarColors =
    TopAppBarDefaults.topAppBarColors(
        containerColor = MaterialTheme.colorScheme.surface,
        scrolledContainerColor = MaterialTheme.colorScheme.surface,
        navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        actionIconContentColor = MaterialTheme.colorScheme.onSurfaceVariant,
    )

@Composable
private fun storeColorScheme(
    dynamicColor: Boolean,
    darkTheme: Boolean,
    fallback: ColorScheme,
): ColorScheme = when {
    !dynamicColor -> fallback
    // Both dynamic branches receive the dark scheme as their default, including the light one.
    darkTheme -> dynamicDarkColorScheme(default = fallback)
    else -> dynamicLightColorScheme(default = fallback)
}
