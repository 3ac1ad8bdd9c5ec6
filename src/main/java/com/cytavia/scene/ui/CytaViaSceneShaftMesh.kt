/*
 * Caches the strips from buildShaftStrips, keyed on layout, canvas size and column count. A call
 * with the same key returns the stored list. Any change rebuilds the strips and stores the new
 * key. The camera is not part of the key.
 */
package com.cytavia.scene.ui

import com.cytavia.scene.layout.CytaViaSceneLayout
import com.cytavia.scene.math.PerspectiveCamera

/**
 * Reuses shaft strip geometry (paths + brushes) until layout, canvas size, or column count changes.
 */
internal class CytaViaSceneShaftMesh {
    private var layout: CytaViaSceneLayout? = null
    private var width = 0f
    private var height = 0f
    private var columns = 0
    private var strips: List<ShaftStrip> = emptyList()

    fun strips(
        layout: CytaViaSceneLayout,
        camera: PerspectiveCamera,
        width: Float,
        height: Float,
        columns: Int,
    ): List<ShaftStrip> {
        // An empty list is never reused, so a build that yields no strips runs again on every
        // call.
        if (
            strips.isNotEmpty() &&
            this.layout == layout &&
            this.width == width &&
            this.height == height &&
            this.columns == columns
        ) {
            return strips
        }
        val rebuilt = buildShaftStrips(layout, camera, width, height, columns)
        this.layout = layout
        this.width = width
        this.height = height
        this.columns = columns
        strips = rebuilt
        return strips
    }
}
