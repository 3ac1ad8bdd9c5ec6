@file:JvmName("CytaViaSceneLayoutKt")

package com.cytavia.scene.layout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** 按视窗尺寸解析首页 3D 布局 ID。 */
fun cytaViaSceneLayoutId(
    maxWidth: Dp,
    maxHeight: Dp,
): CytaViaSceneLayoutId {
    // Width exactly 768 dp counts as desktop. Landscape needs height strictly below width, so a
    // square viewport resolves to portrait.
    val isMobile = maxWidth < 768.dp
    val isLandscape = maxHeight < maxWidth
    return if (!isMobile) CytaViaSceneLayoutId.Desktop
    else if (isLandscape) CytaViaSceneLayoutId.MobileLandscape
    else CytaViaSceneLayoutId.MobilePortrait
}

/** 按视窗尺寸解析首页 3D 布局（[CytaViaSceneLayouts]）。 */
fun resolveCytaViaSceneLayout(maxWidth: Dp, maxHeight: Dp): CytaViaSceneLayout {
    // Same thresholds as cytaViaSceneLayoutId; change both together or the returned ID and
    // layout can disagree.
    val isMobile = maxWidth < 768.dp
    val isLandscape = maxHeight < maxWidth
    return if (!isMobile) CytaViaSceneLayouts.desktop
    else if (isLandscape) CytaViaSceneLayouts.mobileLandscape
    else CytaViaSceneLayouts.mobilePortrait
}
