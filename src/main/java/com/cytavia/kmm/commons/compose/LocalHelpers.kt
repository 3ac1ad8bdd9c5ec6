/*
 * Reports whether Compose is rendering in inspection mode, as in previews.
 */
package com.cytavia.kmm.commons.compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode

@Composable
fun isInspectionMode(): Boolean =
    LocalInspectionMode.current
