/*
 * Node positions plus segments whose k-th start and end pair up.
 */
package com.cytavia.scene.model

import com.cytavia.scene.math.Vec3

class ConstellationGeometry(
    val nodes: Array<Vec3>,
    val lineStarts: Array<Vec3>,
    val lineEnds: Array<Vec3>,
)
