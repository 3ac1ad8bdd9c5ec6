package com.cytavia.scene.layout

import com.cytavia.scene.math.Vec3

/**
 * 3D 首页场景的统一布局配置（纯数据）。
 */
data class CytaViaSceneLayout(
    // 点云
    val nodeCount: Int,
    val spread: ConstellationSpread,
    val maxDist: Float,
    // 相机
    val cameraEye: Vec3,
    val cameraFov: Float,
    val cameraLookAt: Vec3,
    // 网格
    val gridPosition: Vec3,
    val gridRotationX: Float,
    val gridSize: Float,
    // 光轴
    val shaftPosition: Vec3,
    val shaftRotationZ: Float,
    val shaftWidth: Float,
    val shaftHeight: Float,
    // 父级整体
    val constellationPosition: Vec3,
    val constellationScale: Vec3,
    // 点精灵尺寸
    val pointSize: Float,
)
