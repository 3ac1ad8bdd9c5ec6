/*
 * Finds the stack frame that called one of a set of known functions so a call site can be
 * reported. findCallerInfo scans at most 20 frames from the stack helper and picks the frame just
 * after any frame that matches prevCallers, with later matches overwriting earlier ones.
 */
package com.cytavia.debug.utils

import kotlin.math.min

fun findCallerInfo(
    prevCallers: List<CallerInfo>,
    verbose: Boolean = false
): CallerInfo {
    val list = Throwable().stackTrace()

    var methodName = ""
    var fileName = ""
    var lineNumber = 0
    // Frames from these files, or frames with no file name, are passed over while looking past an
    // invokeSuspend frame.
    val coroutineMachineryFiles = listOf(
        "",
        "ContinuationImpl.kt",
        "DispatchedTask.kt",
        "EventLoop.common.kt",
        "DispatchedContinuation.kt",
        "Cancellable.kt",
        "CoroutineStart.kt",
        "AbstractCoroutine.kt",
        "Builders.common.kt",
    )

    val limit = min(list.size, 20)

    for (i in 0 until limit) {
        val element = list[i]

        if (i > 0) {
            val previousElement = list[i - 1]

            // Empty fields act as wildcards, and method names match as substrings, so
            // CallerInfo("", "log", 0) matches a frame named logDebug.
            val isSpecificCaller: Boolean = prevCallers.any { prevCaller ->
                (prevCaller.fileName.isEmpty() || prevCaller.fileName == previousElement.fileName)
                        && (prevCaller.methodName.isEmpty() || previousElement.methodName.contains(prevCaller.methodName))
            }

            // Skip coroutine machinery frames when the caller so far is an anonymous suspend lambda
            val shouldUpdate = isSpecificCaller || (fileName == "" && methodName == "invokeSuspend"
                    && element.fileName !in coroutineMachineryFiles)

            if (shouldUpdate) {
                methodName = element.methodName
                fileName = element.fileName
                lineNumber = element.lineNumber
            }
        }

        if (verbose) {
            println("Caller: ${element.methodName} (Line: ${element.lineNumber}, File: ${element.fileName})")
        }
    }

    if (verbose) {
        println("\n")
        println("----------------------------------")
        println("Caller: $methodName (Line: $lineNumber, File: $fileName)")
        println("----------------------------------")
    }

    return CallerInfo(fileName, methodName, lineNumber)
}
