/*
 * Iterator whose hasNext and next may suspend, so loops over it run inside coroutines.
 */
package com.cytavia.kmm.commons.platform.collections

interface AsyncIterator<out T> {
    /**
     * Returns true if the iteration has more elements.
     */
    suspend operator fun hasNext(): Boolean

    /**
     * Returns the next element in the iteration.
     */
    suspend operator fun next(): T
}
