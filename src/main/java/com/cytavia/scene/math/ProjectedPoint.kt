/*
 * Pixel position on screen, plus the view-space depth taken from clip w.
 */
package com.cytavia.scene.math

data class ProjectedPoint(val x: Float, val y: Float, val depth: Float)
