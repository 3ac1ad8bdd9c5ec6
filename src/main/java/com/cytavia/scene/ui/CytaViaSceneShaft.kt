/*
 * Turns the shaft, a flat rectangle in world space, into screen-space strips for drawing. The
 * plane is cut into equal columns along u. shaftWorld places each column's corners in world space,
 * the camera projects them, and the four points form a quad path. Each strip gets a linear
 * gradient whose stops sample shaftAlpha at fixed v positions, so opacity falls off toward the
 * side edges and along the shaft's length.
 */
package com.cytavia.scene.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.TileMode

import com.cytavia.scene.layout.CytaViaSceneColors
import com.cytavia.scene.layout.CytaViaSceneLayout
import com.cytavia.scene.layout.CytaViaSceneLayoutId
import com.cytavia.scene.math.PerspectiveCamera
import com.cytavia.scene.math.Vec3

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/** Gradient stops along the shaft's v axis. */
private val ShaftVStops = floatArrayOf(
    0f,
    0.08f,
    0.18f,
    0.32f,
    0.50f,
    0.72f,
    1f,
)

/**
 * Column count for each layout; alpha is sampled once per column at its centre u, so more columns
 * give a finer sideways falloff and more paths.
 */
internal fun shaftColumnCount(layoutId: CytaViaSceneLayoutId): Int = when (layoutId) {
    CytaViaSceneLayoutId.MobilePortrait -> 96
    CytaViaSceneLayoutId.MobileLandscape -> 72
    else -> 56
}

/** World point on the shaft plane at normalized (u, v), rotated about Z around the shaft position. */
internal fun shaftWorld(layout: CytaViaSceneLayout, u: Float, v: Float): Vec3 {
    // u and v are centred so that 0.5 lands on the shaft position; the offsets are rotated by
    // shaftRotationZ and then translated, and every point keeps the shaft's z.
    val lx = (u - 0.5f) * layout.shaftWidth
    val ly = (v - 0.5f) * layout.shaftHeight
    val cz = cos(layout.shaftRotationZ)
    val sz = sin(layout.shaftRotationZ)
    return Vec3(
        lx * cz - ly * sz + layout.shaftPosition.x,
        lx * sz + ly * cz + layout.shaftPosition.y,
        layout.shaftPosition.z,
    )
}

/** Alpha that falls off toward the shaft's side edges and fades in and out along v. */
internal fun shaftAlpha(u: Float, v: Float): Float {
    // The edge factor is 1 at u = 0.5 and 0 at u = 0 or 1; at u = 0.25 it is 0.5^3.4, about 0.095,
    // so most of the opacity stays near the centre.
    val edge = (1f - abs(u - 0.5f) * 2f).coerceAtLeast(0f).toDouble().pow(3.4).toFloat()
    val height = smoothstep(0f, 0.18f, v) * (1f - smoothstep(0.5f, 1f, v))
    return edge * height * 0.20f
}

internal fun buildShaftStrips(
    layout: CytaViaSceneLayout,
    camera: PerspectiveCamera,
    width: Float,
    height: Float,
    columns: Int,
): List<ShaftStrip> {
    // Also keeps the ArrayList capacity below from being negative, which would throw.
    if (columns < 1) return emptyList()
    val base = CytaViaSceneColors.cyan
    val out = ArrayList<ShaftStrip>(columns)

    for (col in 0 until columns) {
        // With columns = 4 and col = 1, u spans 0.25 to 0.5 and the gradient samples um = 0.375.
        val u0 = col / columns.toFloat()
        val u1 = (col + 1) / columns.toFloat()
        val um = (u0 + u1) * 0.5f

        // If any one of the four corners does not project, the whole strip is dropped.
        val p00 = camera.project(shaftWorld(layout, u0, 0f), width, height) ?: continue
        val p10 = camera.project(shaftWorld(layout, u1, 0f), width, height) ?: continue
        val p11 = camera.project(shaftWorld(layout, u1, 1f), width, height) ?: continue
        val p01 = camera.project(shaftWorld(layout, u0, 1f), width, height) ?: continue

        // Columns that are nearly invisible at v = 0.32 are skipped, which trims the faint outer
        // strips.
        if (shaftAlpha(um, 0.32f) <= 0.002f) continue

        val path = Path().apply {
            moveTo(p00.x, p00.y)
            lineTo(p10.x, p10.y)
            lineTo(p11.x, p11.y)
            lineTo(p01.x, p01.y)
            close()
        }

        val stops = Array<Pair<Float, Color>>(ShaftVStops.size) { i ->
            val v = ShaftVStops[i]
            v to base.copy(alpha = shaftAlpha(um, v))
        }

        // The gradient runs from the middle of the top edge to the middle of the bottom edge, so
        // its stops follow v along the strip's projected length.
        val midTopX = (p00.x + p10.x) * 0.5f
        val midTopY = (p00.y + p10.y) * 0.5f
        val midBotX = (p01.x + p11.x) * 0.5f
        val midBotY = (p01.y + p11.y) * 0.5f

        val brush = Brush.linearGradient(
            *stops,
            start = Offset(midTopX, midTopY),
            end = Offset(midBotX, midBotY),
            tileMode = TileMode.Clamp,
        )

        out.add(ShaftStrip(path = path, brush = brush))
    }
    return out
}
