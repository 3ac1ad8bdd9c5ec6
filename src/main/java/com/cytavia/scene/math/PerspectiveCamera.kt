/*
 * Turns world points into pixel coordinates for a fixed eye and target. The view matrix is built
 * once, while the projection-view product is rebuilt only when the viewport size changes. That
 * product is then reused by every project call.
 */
package com.cytavia.scene.math

class PerspectiveCamera(
    private val eye: Vec3,
    private val target: Vec3,
    private val fovDeg: Float,
    private val near: Float = 0.1f,
    private val far: Float = 40f,
) {
    /**
     * Null until the first project call; valid only for cachedWidth × cachedHeight.
     */
    private var viewProj: Mat4? = null
    private var cachedWidth = 0f
    private var cachedHeight = 0f
    private val view = Mat4.lookAtView(eye, target)

    fun project(point: Vec3, viewWidth: Float, viewHeight: Float): ProjectedPoint? {
        if (viewWidth <= 0f || viewHeight <= 0f) return null
        val clip = viewProjection(viewWidth, viewHeight).transform(point)
        // Points behind or at the camera have w near or below zero, and dividing by it would
        // mirror or blow up the point.
        if (clip.w <= 1e-5f) return null
        val ndcX = clip.x / clip.w
        val ndcY = clip.y / clip.w
        // NDC -1..1 maps to 0..size, with y flipped so up is toward the top. For example, ndcX 0
        // at width 400 gives x 200.
        return ProjectedPoint(
            x = (ndcX * 0.5f + 0.5f) * viewWidth,
            y = (1f - (ndcY * 0.5f + 0.5f)) * viewHeight,
            depth = clip.w,
        )
    }

    private fun viewProjection(viewWidth: Float, viewHeight: Float): Mat4 {
        val cached = viewProj
        // Exact float equality, so any size change rebuilds the matrix.
        if (cached != null && viewWidth == cachedWidth && viewHeight == cachedHeight) {
            return cached
        }
        val aspect = viewWidth / viewHeight
        val proj = Mat4.perspective(fovDeg, aspect, near, far)
        val result = proj * view
        cachedWidth = viewWidth
        cachedHeight = viewHeight
        viewProj = result
        return result
    }
}
