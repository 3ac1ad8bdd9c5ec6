/*
 * Paints one frame in layers: a navy background, a perspective ground grid, additively blended
 * shaft strips, and a slowly rotating, pulsing constellation of lines and dots. Each layer maps
 * its own coordinates into world space and projects them through one camera built from the layout.
 * Each layer then fades by a smoothstep of grid distance or depth. Anything the camera returns
 * null for is skipped. Time moves only the grid's horizontal lines, the constellation's rotation
 * and the dot pulse.
 */
package com.cytavia.scene.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import com.cytavia.scene.layout.CytaViaSceneColors
import com.cytavia.scene.layout.CytaViaSceneLayout
import com.cytavia.scene.layout.CytaViaSceneLayoutId
import com.cytavia.scene.math.PerspectiveCamera
import com.cytavia.scene.math.ProjectedPoint
import com.cytavia.scene.math.Vec3
import com.cytavia.scene.model.ConstellationGeometry
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

internal fun DrawScope.drawCytaViaScene(
    layout: CytaViaSceneLayout,
    layoutId: CytaViaSceneLayoutId,
    geometry: ConstellationGeometry,
    timeSeconds: Float,
    shaftMesh: CytaViaSceneShaftMesh,
) {
    drawRect(color = CytaViaSceneColors.navy)

    val camera = PerspectiveCamera(
        eye = layout.cameraEye,
        target = layout.cameraLookAt,
        fovDeg = layout.cameraFov,
    )
    val width = size.width
    val height = size.height

    // This call order sets the stacking: the grid is at the back, the shaft is added over it, and
    // the constellation is drawn last, on top.
    drawGrid(layout, camera, width, height, timeSeconds)
    drawShaft(layout, layoutId, camera, width, height, shaftMesh)
    drawConstellation(layout, geometry, camera, width, height, timeSeconds)
}

private fun DrawScope.drawGrid(
    layout: CytaViaSceneLayout,
    camera: PerspectiveCamera,
    width: Float,
    height: Float,
    timeSeconds: Float,
) {
    // 18 segments give 19 vertical lines at u = 0, 1/18, …, 1. Each line is split into 8 pieces so
    // its alpha can change along its length.
    val segments = 18
    val lineSegments = 8

    for (i in 0..segments) {
        val u = i.toFloat() / segments
        drawGridLine(layout, camera, width, height, u, 0f, u, 1f, lineSegments, 0f)

        // Horizontal lines scroll slowly over time, wrapping back into [0, 1), where the last
        // index would fall on the first one's line.
        if (i == segments) continue
        // Each line's v drifts down by 0.12/18 per second and wraps. For example, i = 3 starts at
        // v ≈ 0.167, and after 10 s it is at ≈ 0.167 − 0.067 = 0.100.
        val v = mod(u - 0.12f * timeSeconds / segments, 1f)
        drawGridLine(layout, camera, width, height, 0f, v, 1f, v, lineSegments, 0f)
    }
}

private fun DrawScope.drawGridLine(
    layout: CytaViaSceneLayout,
    camera: PerspectiveCamera,
    width: Float,
    height: Float,
    u0: Float,
    v0: Float,
    u1: Float,
    v1: Float,
    segments: Int,
    scrollV: Float,
) {
    // A piece is drawn only when both of its ends project. Its fade is taken at the piece's
    // midpoint in grid coordinates, not in screen space.
    var previous: ProjectedPoint? = null
    var previousU = u0
    var previousV = v0
    for (i in 0..segments) {
        val t = i.toFloat() / segments
        val u = u0 + (u1 - u0) * t
        val v = v0 + (v1 - v0) * t
        val projected = camera.project(gridWorld(layout, u, v), width, height)
        if (previous != null && projected != null) {
            val alpha = gridFade((previousU + u) * 0.5f, (previousV + v) * 0.5f)
            if (alpha > 0.01f) {
                drawLine(
                    color = CytaViaSceneColors.blue.copy(alpha = alpha),
                    start = Offset(previous.x, previous.y),
                    end = Offset(projected.x, projected.y),
                    strokeWidth = 1.2f,
                    cap = StrokeCap.Round,
                )
            }
        }
        previousU = u
        previousV = v
        previous = projected
    }
}

/**
 * Maps grid coordinates in 0..1 to a square of side gridSize centred on gridPosition, tilting the
 * local depth axis by gridRotationX about the X axis.
 */
private fun gridWorld(layout: CytaViaSceneLayout, u: Float, v: Float): Vec3 {
    val localX = (u - 0.5f) * layout.gridSize
    val localZ = (v - 0.5f) * layout.gridSize
    val cosX = cos(layout.gridRotationX)
    val sinX = sin(layout.gridRotationX)
    return Vec3(
        layout.gridPosition.x + localX,
        layout.gridPosition.y + cosX * localZ,
        layout.gridPosition.z + sinX * localZ,
    )
}

/**
 * The fade is centred at (0.5, 0.32). Alpha is the full 0.4 within distance 0.12 and zero beyond
 * 0.72. For example, distance 0.42 gives smoothstep 0.5, so alpha is 0.2.
 */
private fun gridFade(u: Float, v: Float): Float {
    val du = u - 0.5f
    val dv = v - 0.32f
    val distance = sqrt(du * du + dv * dv)
    val horizon = smoothstep(0.12f, 0.72f, distance)
    return (1f - horizon) * 0.4f
}

private fun DrawScope.drawShaft(
    layout: CytaViaSceneLayout,
    layoutId: CytaViaSceneLayoutId,
    camera: PerspectiveCamera,
    width: Float,
    height: Float,
    shaftMesh: CytaViaSceneShaftMesh,
) {
    // Each returned strip carries its own path and brush. With Plus blending, overlapping strips
    // add their colours and brighten.
    val columns = shaftColumnCount(layoutId)
    val strips = shaftMesh.strips(layout, camera, width, height, columns)
    for (strip in strips) {
        drawPath(
            path = strip.path,
            brush = strip.brush,
            blendMode = BlendMode.Plus,
        )
    }
}

private fun DrawScope.drawConstellation(
    layout: CytaViaSceneLayout,
    geometry: ConstellationGeometry,
    camera: PerspectiveCamera,
    width: Float,
    height: Float,
    timeSeconds: Float,
) {
    // The constellation turns about the vertical axis at 0.028 rad/s. Point size pulses by ±24%
    // with a period of 2π/1.4 ≈ 4.5 s.
    val angle = 0.028f * timeSeconds
    val pointScale = layout.pointSize + sin(timeSeconds * 1.4f) * layout.pointSize * 0.24f
    val dotSize = pointScale * 0.5f

    for (i in geometry.lineStarts.indices) {
        val start = camera.project(constellationWorld(layout, geometry.lineStarts[i], angle), width, height)
        val end = camera.project(constellationWorld(layout, geometry.lineEnds[i], angle), width, height)
        if (start != null && end != null) {
            // Line opacity follows the mean depth of both ends and is capped at 0.28.
            val alpha = fogAlpha((start.depth + end.depth) * 0.5f)
            drawLine(
                color = CytaViaSceneColors.blue.copy(alpha = alpha * 0.28f),
                start = Offset(start.x, start.y),
                end = Offset(end.x, end.y),
                strokeWidth = density.coerceAtLeast(1f),
                cap = StrokeCap.Round,
            )
        }
    }

    for (i in geometry.nodes.indices) {
        val point = camera.project(constellationWorld(layout, geometry.nodes[i], angle), width, height)
        if (point != null) {
            // Radius grows with canvas height and shrinks with depth, with a floor of 0.6 px. For
            // example, dotSize 2, height 1000 and depth 10 give 2·1000/10·0.5 = 100.
            val radius = (dotSize * height / point.depth * 0.5f).coerceAtLeast(0.6f)
            val alpha = fogAlpha(point.depth)
            drawCircle(
                color = CytaViaSceneColors.blueSoft.copy(alpha = alpha * 0.92f),
                radius = radius,
                center = Offset(point.x, point.y),
            )
        }
    }
}

/**
 * Scales the node on each axis, rotates it by angle about the Y axis, then moves it to the
 * constellation centre.
 */
private fun constellationWorld(layout: CytaViaSceneLayout, node: Vec3, angle: Float): Vec3 {
    val scale = layout.constellationScale
    val center = layout.constellationPosition
    val localX = node.x * scale.x
    val localY = node.y * scale.y
    val localZ = node.z * scale.z
    val cosY = cos(angle)
    val sinY = sin(angle)
    return Vec3(
        localX * cosY + localZ * sinY + center.x,
        localY + center.y,
        -localX * sinY + localZ * cosY + center.z,
    )
}

/**
 * Fully opaque up to depth 8, fully transparent from depth 22, with a smooth blend between.
 */
private fun fogAlpha(depth: Float): Float {
    val fog = smoothstep(8f, 22f, depth)
    return 1f - fog
}

/**
 * Clamping to [0, 1] before the cubic ease makes inputs outside the edges return exactly 0 or 1.
 */
internal fun smoothstep(edge0: Float, edge1: Float, x: Float): Float {
    val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
    return t * t * (3f - 2f * t)
}

/**
 * Kotlin's % keeps the sign of the dividend, so negative results are shifted up by one divisor.
 * For example, −0.1 mod 1 gives 0.9.
 */
private fun mod(value: Float, divisor: Float): Float {
    val result = value % divisor
    return if (result < 0f) result + divisor else result
}
