/*
 * Declares a source that hands out an AsyncIterator over its elements.
 */
package com.cytavia.kmm.commons.platform.sequences

import com.cytavia.kmm.commons.platform.collections.AsyncIterator

interface AsyncSequence<T> {
    fun iterator(): AsyncIterator<T>
}
