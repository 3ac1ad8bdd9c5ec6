/*
 * Converts between a Double and its raw 64-bit IEEE 754 pattern. longBitsToDouble splits the long
 * into eight bytes, least significant first, and fromByteArray reassembles them in that order
 * before calling Double.fromBits, so the bit pattern is unchanged.
 */
package com.cytavia.kmm.commons.platform.util

object DoubleUtils
{
    fun longBitsToDouble(bits: Long): Double {
        // Cria um ByteArray (little-endian) a partir dos bits
        val bytes = ByteArray(8) { index -> (bits shr (8 * index)).toByte() }

        // Converte o ByteArray para um Double
        return fromByteArray(bytes)
    }

    fun doubleToLongBits(doubleValue: Double): Long {
        return doubleValue.toBits()
    }

    private fun fromByteArray(bytes: ByteArray): Double {
        // Masking with 0xFF stops sign extension; without it, byte -1 would become -1L and set
        // every higher bit.
        val longBits = (bytes[0].toLong() and 0xFF) or
                ((bytes[1].toLong() and 0xFF) shl 8) or
                ((bytes[2].toLong() and 0xFF) shl 16) or
                ((bytes[3].toLong() and 0xFF) shl 24) or
                ((bytes[4].toLong() and 0xFF) shl 32) or
                ((bytes[5].toLong() and 0xFF) shl 40) or
                ((bytes[6].toLong() and 0xFF) shl 48) or
                ((bytes[7].toLong() and 0xFF) shl 56)

        return Double.fromBits(longBits)
    }
}
