/*
 * Runs a frame loop that adds elapsed seconds into a float state, and a full-size canvas redraws
 * the scene from that time on each frame. Layout values come from the available width and height.
 * The constellation geometry is rebuilt only when the layout id changes. One shaft mesh object is
 * kept across recompositions and passed to the drawing code.
 */
package com.cytavia.scene.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Modifier
import com.cytavia.scene.layout.cytaViaSceneLayoutId
import com.cytavia.scene.layout.resolveCytaViaSceneLayout
import com.cytavia.scene.model.createConstellation
import com.cytavia.scene.motion.rememberPrefersReducedMotion

@Composable
fun CytaViaScene(modifier: Modifier = Modifier) {
    val prefersReducedMotion = rememberPrefersReducedMotion()
    val timeSeconds = remember { mutableFloatStateOf(0f) }

    // The effect restarts when the reduced-motion preference changes. When the preference is set,
    // no loop runs, so time keeps its last value and the scene stays still.
    LaunchedEffect(prefersReducedMotion) {
        if (prefersReducedMotion) return@LaunchedEffect
        var previousFrameNanos = 0L
        while (true) {
            withFrameNanos { frameTimeNanos ->
                if (previousFrameNanos != 0L) {
                    timeSeconds.floatValue += (frameTimeNanos - previousFrameNanos) / 1_000_000_000f
                }
                previousFrameNanos = frameTimeNanos
            }
        }
    }

    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val layout = resolveCytaViaSceneLayout(maxWidth, maxHeight)
        val layoutId = cytaViaSceneLayoutId(maxWidth, maxHeight)
        val geometry = remember(layoutId) {
            createConstellation(
                nodeCount = layout.nodeCount,
                spread = layout.spread,
                maxDist = layout.maxDist,
            )
        }
        val shaftMesh = remember { CytaViaSceneShaftMesh() }

        Canvas(modifier = Modifier.fillMaxSize()) {
            drawCytaViaScene(
                layout = layout,
                layoutId = layoutId,
                geometry = geometry,
                timeSeconds = timeSeconds.floatValue,
                shaftMesh = shaftMesh,
            )
        }
    }
}
