package com.cytavia.scene.layout

/**
 * Each value maps to one layout in CytaViaSceneLayouts; a new value needs a branch in both
 * resolver functions.
 */
enum class CytaViaSceneLayoutId {
    Desktop,
    MobilePortrait,
    MobileLandscape,
}
