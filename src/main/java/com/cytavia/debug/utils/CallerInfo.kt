/*
 * Holds one stack frame's file name, method name and line number.
 */
package com.cytavia.debug.utils

data class CallerInfo(
    val fileName: String,
    val methodName: String,
    val lineNumber: Int
)
