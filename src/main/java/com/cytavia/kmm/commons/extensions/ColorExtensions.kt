/*
 * Mixes two colours channel by channel on 0–255 integers, and darkens or lightens a colour by
 * mixing it with black or white.
 */
package com.cytavia.kmm.commons.extensions

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

fun Color.darken(ratio: Float): Color {
    return blendARGB(this, Color.Black, ratio)
}
fun Color.lighten(ratio: Float): Color {
    return blendARGB(this, Color.White, ratio)
}
fun blendARGB(color1: Color, color2: Color, ratio: Float): Color {
    // Ratio is the weight given to color2, so 0 keeps color1 and 1 gives color2; red 200 darkened
    // by 0.25 becomes 200*0.75 = 150.
    val inverseRatio = 1 - ratio
    val red = color1.red() * inverseRatio + color2.red() * ratio
    val green = color1.green() * inverseRatio + color2.green() * ratio
    val blue = color1.blue() * inverseRatio + color2.blue() * ratio
    val alpha = color1.alpha() * inverseRatio + color2.alpha() * ratio

    // Truncating toInt rounds each mixed channel down.
    return Color(toArgb(alpha.toInt(), red.toInt(), green.toInt(), blue.toInt()))
}

/**
 * Unsigned shift keeps alpha in 0..255 rather than sign-extending.
 */
fun Color.alpha(): Int = toArgb().ushr(24)
fun Color.red(): Int = (toArgb() shr 16) and 0xFF
fun Color.green(): Int = (toArgb() shr 8) and 0xFF
fun Color.blue(): Int = toArgb() and 0xFF

fun toArgb(alpha: Int, red: Int, green: Int, blue: Int) =
    (alpha shl 24) or (red shl 16) or (green shl 8) or blue
