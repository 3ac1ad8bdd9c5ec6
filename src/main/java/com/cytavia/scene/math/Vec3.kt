package com.cytavia.scene.math

import kotlin.math.sqrt

/** A point or direction in the scene's 3D space. */
data class Vec3(val x: Float, val y: Float, val z: Float) {
    operator fun minus(other: Vec3): Vec3 = Vec3(x - other.x, y - other.y, z - other.z)

    fun length(): Float = sqrt(x * x + y * y + z * z)

    /** The same direction at length 1; the zero vector stays zero. */
    fun normalized(): Vec3 {
        val len = length()
        return if (len == 0f) this else Vec3(x / len, y / len, z / len)
    }

    infix fun cross(other: Vec3): Vec3 = Vec3(
        y * other.z - z * other.y,
        z * other.x - x * other.z,
        x * other.y - y * other.x,
    )

    infix fun dot(other: Vec3): Float = x * other.x + y * other.y + z * other.z
}

/** A point in homogeneous clip space, as Mat4.transform gives it. */
data class Vec4(val x: Float, val y: Float, val z: Float, val w: Float)
