package com.cytavia.kmm.commons.platform.orientation.model

/**
 * Represents the device screen orientation.
 */
enum class ScreenOrientation {
    /**
     * Only two values; a square screen has to map to one of them.
     */
    Portrait,
    Landscape,
}
