/*
 * Walks a string with one cursor index that next and previous move forward and back, while the
 * peek methods read at the cursor without moving it.
 */
package com.cytavia.utils

import java.util.NoSuchElementException

/**
 * Iterator used to walk through a String
 */
internal class StringCharIterator(private val str: String) : Iterator<Char> {

    private var currentIndex = 0

    override fun hasNext(): Boolean = currentIndex < str.length

    override fun next(): Char {
        if (!hasNext()) {
            throw NoSuchElementException("No more characters in the string.")
        }
        return str[currentIndex++]
    }

    fun peek(): Char {
        if (!hasNext()) {
            throw NoSuchElementException("No more characters to peek at.")
        }
        return str[currentIndex]
    }

    fun peekOrNull(): Char? = if (hasNext()) str[currentIndex] else null

    fun hasPrevious(): Boolean = currentIndex > 0

    fun previous(): Char {
        if (!hasPrevious()) {
            throw NoSuchElementException("No previous characters in the string.")
        }
        // Stepping back first means this returns the character next just gave: on "ab", next()
        // returns 'a', then previous() returns 'a' again.
        return str[--currentIndex]
    }
}
