package com.cytavia.kmm.commons.model

/**
 * Vertical rotation (or swipe) direction.
 */
enum class VerticalRotation(val value: Float) {
    /**
     * from top to bottom, i.e., from index 0..n
     */
    CLOCKWISE(90f),

    /**
     * from bottom to top, i.e., from index n..0
     */
    COUNTER_CLOCKWISE(270f)
}
