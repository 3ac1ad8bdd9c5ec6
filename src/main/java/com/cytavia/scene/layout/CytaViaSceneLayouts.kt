/*
 * Defines the three fixed scene layouts that resolveCytaViaSceneLayout chooses between by viewport
 * size. Widths of 768 dp and up get desktop. Narrower viewports get mobileLandscape when height is
 * below width, and mobilePortrait otherwise. Each layout is one shared, immutable
 * CytaViaSceneLayout value.
 */
package com.cytavia.scene.layout

import com.cytavia.scene.math.Vec3
import kotlin.math.PI

/**
 * 3 套断点布局：
 * - Desktop：宽屏水平散开；
 * - MobilePortrait：竖屏纵向延伸、视口拉远；
 * - MobileLandscape：横屏扁平。
 */
object CytaViaSceneLayouts {
    /**
     * Widest layout, with the most nodes (56). The camera sits 6.8 units back, and the grid tilts
     * by -PI/2.35, about -1.337 rad, a little short of a quarter turn (-PI/2 is about -1.571).
     */
    val desktop =
        CytaViaSceneLayout(
            nodeCount = 56,
            spread =
                ConstellationSpread(
                    width = 10.0f,
                    height = 4.1f,
                    depth = 8.0f,
                    yCenter = 0.5f,
                ),
            maxDist = 2.15f,
            cameraEye = Vec3(0f, 2.05f, 6.8f),
            cameraFov = 42f,
            cameraLookAt = Vec3(0f, 0.15f, 0f),
            gridPosition = Vec3(0f, -1.35f, 0f),
            gridRotationX = (-PI.toFloat() / 2.35f),
            gridSize = 42f,
            shaftPosition = Vec3(3.6f, 2.1f, -2.2f),
            shaftRotationZ = -0.42f,
            shaftWidth = 2.6f,
            shaftHeight = 11.0f,
            constellationPosition = Vec3(0f, 0f, 0f),
            constellationScale = Vec3(1f, 1f, 1f),
            pointSize = 0.05f,
        )

    /**
     * The spread is taller than it is wide (11.2 vs 2.8) to suit tall screens. The camera is
     * pulled back to z 9.4 with the widest fov, 52. The constellation is stretched to 1.08 on y
     * and narrowed to 0.82 on x and z.
     */
    val mobilePortrait =
        CytaViaSceneLayout(
            nodeCount = 36,
            spread =
                ConstellationSpread(
                    width = 2.8f,
                    height = 11.2f,
                    depth = 4.6f,
                    yCenter = 0.9f,
                ),
            maxDist = 1.85f,
            cameraEye = Vec3(0f, 1.15f, 9.4f),
            cameraFov = 52f,
            cameraLookAt = Vec3(0f, 0.85f, 0f),
            gridPosition = Vec3(0f, -2.4f, 0f),
            gridRotationX = (-PI.toFloat() / 2.12f),
            gridSize = 26f,
            shaftPosition = Vec3(0.85f, 2.6f, -1.6f),
            shaftRotationZ = -0.08f,
            shaftWidth = 1.55f,
            shaftHeight = 15.0f,
            constellationPosition = Vec3(0f, 0.35f, 0f),
            constellationScale = Vec3(0.82f, 1.08f, 0.82f),
            pointSize = 0.068f,
        )

    /**
     * Flattest layout: a spread height of 2.6 and a y scale of 0.78 squeeze the cloud vertically.
     * It also has the fewest nodes, 30, and the narrowest fov, 38.
     */
    val mobileLandscape =
        CytaViaSceneLayout(
            nodeCount = 30,
            spread =
                ConstellationSpread(
                    width = 9.2f,
                    height = 2.6f,
                    depth = 6.2f,
                    yCenter = 0.15f,
                ),
            maxDist = 2.05f,
            cameraEye = Vec3(0f, 1.35f, 6.4f),
            cameraFov = 38f,
            cameraLookAt = Vec3(0f, 0.05f, 0f),
            gridPosition = Vec3(0f, -1.15f, 0f),
            gridRotationX = (-PI.toFloat() / 2.45f),
            gridSize = 36f,
            shaftPosition = Vec3(3.15f, 1.45f, -2.0f),
            shaftRotationZ = -0.38f,
            shaftWidth = 2.2f,
            shaftHeight = 8.5f,
            constellationPosition = Vec3(0f, -0.1f, 0f),
            constellationScale = Vec3(1.05f, 0.78f, 0.95f),
            pointSize = 0.046f,
        )
}
