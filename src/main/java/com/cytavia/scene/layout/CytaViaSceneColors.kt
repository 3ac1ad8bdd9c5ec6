/*
 * Holds the fixed scene colors: a dark navy base and three blue-to-cyan tones.
 */
package com.cytavia.scene.layout

import androidx.compose.ui.graphics.Color

/**
 * CytaVia 场景统一配色。
 */
object CytaViaSceneColors {
    val navy = Color(0xFF050B16)
    val blue = Color(0xFF4D8AFF)
    val blueSoft = Color(0xFF7AABFF)
    val cyan = Color(0xFF3EC7FF)
}
