/*
 * Converts platform stack frames to StackTraceElement and turns a null file name into an empty
 * string.
 */
package com.cytavia.debug.utils

fun Throwable.stackTrace() = stackTrace.map {
    StackTraceElement(
        className = it.className,
        methodName = it.methodName,
        fileName = it.fileName ?: "",
        lineNumber = it.lineNumber
    )
}

suspend fun initSourceMaps(fileNames: List<String>) = Unit
