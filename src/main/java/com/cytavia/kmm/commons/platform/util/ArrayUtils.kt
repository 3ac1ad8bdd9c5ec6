/*
 * Provides helpers for byte and char arrays: growing a byte buffer, bounds-checked copies between
 * arrays, and extracting a range. The arraycopy overloads validate both the source and destination
 * ranges through Objects.checkFromIndexSize before delegating to copyInto. The copyOfRange
 * overloads check their own bounds and throw IndexOutOfBoundsException first.
 */
package com.cytavia.kmm.commons.platform.util

object ArrayUtils
{
    fun ensureCapacity(array:ByteArray, requiredCapacity:Int ):ByteArray {
        if (requiredCapacity > array.size) {
            // Aumentar a capacidade: dobrar o tamanho ou ajustar para suportar o novo requisito
            val newCapacity = maxOf(array.size * 2, requiredCapacity)
            return array.copyOf(newCapacity)
        }
        return array
    }

    inline fun arraycopy(src:ByteArray, srcPos:Int, dest:ByteArray, destPos:Int, length:Int){
        Objects.checkFromIndexSize(srcPos, length, src.size)
        Objects.checkFromIndexSize(destPos, length, dest.size )

        // endIndex is exclusive, so this copies exactly length elements starting at srcPos.
        src.copyInto(dest,destPos, startIndex = srcPos, endIndex = length + srcPos)
    }

    inline fun arraycopy(src: CharArray, srcPos:Int, dest:CharArray, destPos:Int, length:Int){
        Objects.checkFromIndexSize(srcPos, length, src.size)
        Objects.checkFromIndexSize(destPos, length, dest.size )

        src.copyInto(dest,destPos, startIndex = srcPos, endIndex = length + srcPos)
    }

    fun copyOfRange(src: ByteArray, fromIndex: Int, toIndex: Int): ByteArray {
        if (fromIndex < 0 || toIndex > src.size || fromIndex > toIndex) {
            throw IndexOutOfBoundsException("Invalid range: fromIndex=$fromIndex, toIndex=$toIndex, array size = ${src.size}")
        }

        return src.copyOfRange(fromIndex, toIndex)
    }

    fun copyOfRange(src: CharArray, fromIndex: Int, toIndex: Int): CharArray {
        if (fromIndex < 0 || toIndex > src.size || fromIndex > toIndex) {
            throw IndexOutOfBoundsException("Invalid range: fromIndex=$fromIndex, toIndex=$toIndex, array size = ${src.size}")
        }

        return src.copyOfRange(fromIndex, toIndex)
    }
}
