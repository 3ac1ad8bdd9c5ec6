/*
 * Generates a reproducible node graph and its line segments. Nodes come from a fixed-seed
 * generator inside a box centered on yCenter. Pairs within maxDist are then linked greedily in
 * index order, with each node capped at three links.
 */
package com.cytavia.scene.model

import com.cytavia.scene.layout.ConstellationSpread
import com.cytavia.scene.math.Vec3
import kotlin.math.sqrt

fun createConstellation(
    nodeCount: Int,
    spread: ConstellationSpread,
    maxDist: Float,
): ConstellationGeometry {
    // A fixed seed means the same nodeCount and spread always yield the same layout.
    val rng = Mulberry32(0x5043)
    val nodes = Array(nodeCount) {
        // Each draw in [0, 1) minus 0.5 gives [-0.5, 0.5), which is scaled by the extent. The draw
        // order is x, y, z per node.
        Vec3(
            ((rng.next() - 0.5) * spread.width).toFloat(),
            (spread.yCenter + (rng.next() - 0.5) * spread.height).toFloat(),
            ((rng.next() - 0.5) * spread.depth).toFloat(),
        )
    }
    // Jeder Knoten bekommt höchstens 3 Verbindungen
    val degree = IntArray(nodeCount)
    val starts = ArrayList<Vec3>()
    val ends = ArrayList<Vec3>()
    for (i in nodes.indices) {
        for (j in i + 1 until nodes.size) {
            // Lower indices claim links first, so later nodes may find their neighbours already
            // full.
            if (degree[i] >= 3 || degree[j] >= 3) continue
            val a = nodes[i]
            val b = nodes[j]
            val dx = a.x - b.x
            val dy = a.y - b.y
            val dz = a.z - b.z
            val dist = sqrt(dx * dx + dy * dy + dz * dz)
            if (dist > maxDist) continue
            // starts[k] and ends[k] together form segment k.
            starts.add(a)
            ends.add(b)
            degree[i]++
            degree[j]++
        }
    }
    return ConstellationGeometry(
        nodes = nodes,
        lineStarts = starts.toTypedArray(),
        lineEnds = ends.toTypedArray(),
    )
}
