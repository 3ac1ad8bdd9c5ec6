/*
 * One projected shaft column: its screen-space quad and gradient fill.
 */
package com.cytavia.scene.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path

internal class ShaftStrip(
    val path: Path,
    val brush: Brush,
)
