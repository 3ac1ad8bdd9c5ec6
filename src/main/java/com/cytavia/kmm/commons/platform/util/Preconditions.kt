package com.cytavia.kmm.commons.platform.util

/**
 * Index range checks behind Objects; [outOfBoundsFactory] builds the exception from the check's
 * name and arguments, or IndexOutOfBoundsException is thrown when it is null.
 */
object Preconditions {
    fun checkFromToIndex(
        fromIndex: Int,
        toIndex: Int,
        length: Int,
        outOfBoundsFactory: ((String, List<Int>) -> RuntimeException)?,
    ): Int {
        if (fromIndex < 0 || fromIndex > toIndex || toIndex > length) {
            throw outOfBounds(outOfBoundsFactory, "checkFromToIndex", fromIndex, toIndex, length)
        }
        return fromIndex
    }

    fun checkFromIndexSize(
        fromIndex: Int,
        size: Int,
        length: Int,
        outOfBoundsFactory: ((String, List<Int>) -> RuntimeException)?,
    ): Int {
        // length - fromIndex instead of fromIndex + size, so a huge size cannot overflow the check.
        if ((length or fromIndex or size) < 0 || size > length - fromIndex) {
            throw outOfBounds(outOfBoundsFactory, "checkFromIndexSize", fromIndex, size, length)
        }
        return fromIndex
    }

    private fun outOfBounds(
        factory: ((String, List<Int>) -> RuntimeException)?,
        check: String,
        vararg args: Int,
    ): RuntimeException = factory?.invoke(check, args.toList())
        ?: IndexOutOfBoundsException("Range $check${args.joinToString(prefix = "(", postfix = ")")} out of bounds")
}
