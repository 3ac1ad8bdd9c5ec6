/*
 * Fixed palette used by the dark fallback scheme, written as ARGB hex where a leading 0xFF means
 * fully opaque.
 */
package com.cytavia.store.view.theme

import androidx.compose.ui.graphics.Color

object StoreColors {
    val Navy950 = Color(0xFF050B16)
    val Navy900 = Color(0xFF0A1628)
    val Navy800 = Color(0xFF102039)

    val Blue500 = Color(0xFF2F6FED)
    val Blue400 = Color(0xFF4D8AFF)
    val Blue300 = Color(0xFF7AABFF)

    val Cyan400 = Color(0xFF3EC7FF)

    val Ink = Color(0xFFE8EEF9)
    val InkMuted = Color(0xFF9AADC8)
    /**
     * Same RGB as Blue400 but with alpha 0x38, about 22% opacity, so outlines tint whatever lies
     * beneath them.
     */
    val Outline = Color(0x384D8AFF)

    val White = Color(0xFFFFFFFF)
    val PrimaryContainer = Color(0xFF122A53)
    val SecondaryContainer = Color(0xFF153D57)
}
