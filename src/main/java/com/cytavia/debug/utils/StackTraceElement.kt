package com.cytavia.debug.utils

/**
 * One stack frame, as Throwable.stackTrace copies it; an unknown file name is an empty string.
 */
data class StackTraceElement(
    val className: String,
    val methodName: String,
    val fileName: String,
    val lineNumber: Int
)
