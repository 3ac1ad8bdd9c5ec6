/*
 * Seeded generator of doubles in [0, 1). Int overflow wraps, so mixing stays 32-bit, and the final
 * unsigned value is divided by 2^32.
 */
package com.cytavia.scene.model

internal class Mulberry32(private var seed: Int) {
    fun next(): Double {
        seed += 1831565813
        val s = seed
        var t = (s xor (s ushr 15)) * (s or 1)
        t = (((t xor (t ushr 7)) * (t or 61)) + t) xor t
        t = t xor (t ushr 14)
        return (t.toUInt().toDouble()) / 4294967296.0
    }
}
