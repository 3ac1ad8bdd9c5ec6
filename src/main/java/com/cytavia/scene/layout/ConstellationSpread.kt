package com.cytavia.scene.layout

/**
 * 点云的散布系数。
 */
data class ConstellationSpread(
    val width: Float,
    val height: Float,
    val depth: Float,
    val yCenter: Float,
)
