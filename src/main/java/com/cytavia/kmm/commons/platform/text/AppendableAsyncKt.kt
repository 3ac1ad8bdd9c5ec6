/*
 * Extension helpers over AppendableAsync. They offer ranged and multi-value appends that return
 * the caller's own type, line variants that add '\n', and appendElement, which picks an append
 * overload by element type.
 */
@file:JvmName("AppendableAsyncKt")

package com.cytavia.kmm.commons.platform.text

@Suppress("UNCHECKED_CAST")
suspend fun <T: AppendableAsync> T.appendRange(value: CharSequence?, startIndex: Int, endIndex: Int): T {
    // The cast relies on append returning the receiver, since the interface only promises an
    // AppendableAsync.
    return append(value, startIndex, endIndex) as T
}

suspend fun <T: AppendableAsync> T.append(vararg value: CharSequence?): T {
    // Null entries are written as "null", like java.lang.Appendable does
    value.forEach { append(it ?: "null") }
    return this
}

suspend inline fun AppendableAsync.appendLine(): AppendableAsync {
    return append('\n')
}

suspend inline fun AppendableAsync.appendLine(value: CharSequence?): AppendableAsync {
    append(value)
    return append('\n')
}

suspend inline fun AppendableAsync.appendLine(value: Char): AppendableAsync {
    return append(value).append('\n')
}


suspend fun <T> AppendableAsync.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        // Smart cast gives CharSequence?, so a null element goes through the vararg append above
        // and is written as "null".
        element == null || element is CharSequence -> append(element)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}
