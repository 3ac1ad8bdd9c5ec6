package com.cytavia.kmm.commons.platform.util

object FloatUtils
{
    // Função para converter IntBits para Float
    fun intBitsToFloat(bits: Int): Float {
        val bytes = ByteArray(4) { index -> (bits shr (8 * index)).toByte() }  // Converte Int para ByteArray
        return fromByteArray(bytes)
    }

    // Função para converter Float para IntBits
    fun floatToIntBits(floatValue: Float): Int {

        return floatValue.toBits()
    }

    // Função para converter ByteArray para Float
    private fun fromByteArray(bytes: ByteArray): Float {
        val intBits = (bytes[0].toInt() and 0xFF) or
                ((bytes[1].toInt() and 0xFF) shl 8) or
                ((bytes[2].toInt() and 0xFF) shl 16) or
                ((bytes[3].toInt() and 0xFF) shl 24)

        return Float.fromBits(intBits)
    }
}
