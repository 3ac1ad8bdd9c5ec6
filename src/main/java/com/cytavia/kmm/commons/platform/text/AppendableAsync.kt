/*
 * Counterpart of java.lang.Appendable with suspend appends, each returning an AppendableAsync for
 * chaining.
 */
package com.cytavia.kmm.commons.platform.text

interface AppendableAsync {

    suspend fun append(value: Char): AppendableAsync
    suspend fun append(value: CharSequence): AppendableAsync
    suspend fun append(value: CharSequence?, startIndex: Int, endIndex: Int): AppendableAsync

}
