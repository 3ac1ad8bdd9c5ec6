/*
 * Builds and applies 4×4 column-major float matrices for a 3D camera pipeline. lookAtView gives a
 * world-to-camera transform and perspective gives a projection. times composes the two, and
 * transform maps a point, with an implicit w of 1, into homogeneous coordinates.
 */
package com.cytavia.scene.math

import kotlin.math.PI
import kotlin.math.tan

/** 4×4 Spaltenmatrix (j * 4 + i). */
class Mat4(val e: FloatArray) {

    /**
     * The point is treated as (x, y, z, 1), so e[12..14] add translation and e[3], e[7], e[11],
     * e[15] produce w.
     */
    fun transform(v: Vec3): Vec4 {
        val x = v.x
        val y = v.y
        val z = v.z
        return Vec4(
            e[0] * x + e[4] * y + e[8] * z + e[12],
            e[1] * x + e[5] * y + e[9] * z + e[13],
            e[2] * x + e[6] * y + e[10] * z + e[14],
            e[3] * x + e[7] * y + e[11] * z + e[15],
        )
    }

    /**
     * Element (row j, column i) is the sum over k of this[row j, col k] times other[row k, col i].
     * So in a * b, b is applied to a point first.
     */
    operator fun times(other: Mat4): Mat4 {
        val a = e
        val b = other.e
        val out = FloatArray(16)
        for (i in 0 until 4) {
            for (j in 0 until 4) {
                var sum = 0f
                for (k in 0 until 4) {
                    sum += a[k * 4 + j] * b[i * 4 + k]
                }
                out[i * 4 + j] = sum
            }
        }
        return Mat4(out)
    }

    companion object {
        fun lookAtView(eye: Vec3, target: Vec3, up: Vec3 = Vec3(0f, 1f, 0f)): Mat4 {
            var zAxis = eye - target
            // If eye equals target, the direction is undefined, so +Z is used to avoid normalizing
            // a near-zero vector.
            if (zAxis.length() < 1e-8f) {
                zAxis = Vec3(0f, 0f, 1f)
            }
            zAxis = zAxis.normalized()
            var xAxis = up cross zAxis
            // An up vector parallel to the view direction gives a zero cross product, so +X is
            // used instead.
            if (xAxis.length() < 1e-8f) {
                xAxis = Vec3(1f, 0f, 0f)
            }
            xAxis = xAxis.normalized()
            val yAxis = zAxis cross xAxis
            // Columns hold the transposed axes, so each axis becomes a row. The last column
            // subtracts eye projected onto each axis, which sends eye to the origin.
            val m = floatArrayOf(
                xAxis.x, yAxis.x, zAxis.x, 0f,
                xAxis.y, yAxis.y, zAxis.y, 0f,
                xAxis.z, yAxis.z, zAxis.z, 0f,
                -(xAxis dot eye),
                -(yAxis dot eye),
                -(zAxis dot eye),
                1f,
            )
            return Mat4(m)
        }

        fun perspective(fovDeg: Float, aspect: Float, near: Float, far: Float): Mat4 {
            // Halbe Höhe der Near-Ebene
            val h = tan((fovDeg * (PI / 180) * 0.5).toFloat()) * near
            // For fov 90, near 0.1 and aspect 2: h = 0.1 and w = 0.4, so the first entry is 0.1 /
            // 0.2 = 0.5.
            val w = aspect * (2f * h)
            val d = far - near
            // The -1 at e[11] makes clip w equal minus view z, so points in front get positive w.
            // Depth maps view z = -near to -1 and -far to 1.
            val m = floatArrayOf(
                near / (w * 0.5f),
                0f,
                0f,
                0f,
                0f,
                near / h,
                0f,
                0f,
                0f,
                0f,
                -(far + near) / d,
                -1f,
                0f,
                0f,
                far * -2f * near / d,
                0f,
            )
            return Mat4(m)
        }
    }
}
