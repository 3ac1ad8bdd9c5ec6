/*
 * JvmName fixes the JVM class that holds this file's top-level functions as StoreColorsKt, so Java
 * callers use StoreColorsKt.cytaViaDarkColorScheme() whatever the file is called. The only
 * function maps StoreColors onto every Material 3 dark role and is the fallback that StoreAppTheme
 * uses.
 */
@file:JvmName("StoreColorsKt")

package com.cytavia.store.view.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color

/**
 * Each call builds a new ColorScheme, and StoreAppTheme calls it on every composition. Several
 * roles share one color: tertiaryContainer reuses PrimaryContainer, and surfaceContainer, High,
 * Highest and surfaceBright are all Navy800, so elevated containers look alike. Only Low (Navy900)
 * and Lowest (Navy950) differ.
 */
fun cytaViaDarkColorScheme(): ColorScheme =
    darkColorScheme(
        primary = StoreColors.Blue500,
        onPrimary = StoreColors.White,
        primaryContainer = StoreColors.PrimaryContainer,
        onPrimaryContainer = StoreColors.Blue300,
        inversePrimary = StoreColors.Blue300,
        secondary = StoreColors.Cyan400,
        onSecondary = StoreColors.Navy950,
        secondaryContainer = StoreColors.SecondaryContainer,
        onSecondaryContainer = StoreColors.Cyan400,
        tertiary = StoreColors.Blue400,
        onTertiary = StoreColors.Navy950,
        tertiaryContainer = StoreColors.PrimaryContainer,
        onTertiaryContainer = StoreColors.Blue300,
        background = StoreColors.Navy950,
        onBackground = StoreColors.Ink,
        surface = StoreColors.Navy900,
        onSurface = StoreColors.Ink,
        surfaceVariant = StoreColors.Navy800,
        onSurfaceVariant = StoreColors.InkMuted,
        surfaceTint = StoreColors.Blue500,
        inverseSurface = StoreColors.Ink,
        inverseOnSurface = StoreColors.Navy950,
        outline = StoreColors.Outline,
        outlineVariant = StoreColors.Navy800,
        scrim = Color(0xFF000000),
        surfaceBright = StoreColors.Navy800,
        surfaceDim = StoreColors.Navy950,
        surfaceContainer = StoreColors.Navy800,
        surfaceContainerHigh = StoreColors.Navy800,
        surfaceContainerHighest = StoreColors.Navy800,
        surfaceContainerLow = StoreColors.Navy900,
        surfaceContainerLowest = StoreColors.Navy950,
    )
