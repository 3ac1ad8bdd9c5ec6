/*
 * Provides composables with a MemoryInfo tied to the current Android Context, plus a byte-size
 * formatter. rememberMemoryInfo keeps one MemoryInfo across recompositions. While in composition,
 * it runs a once-per-second loop on Dispatchers.Default that takes a fresh Debug.MemoryInfo
 * snapshot and reads PSS values from it. That loop never touches the returned MemoryInfo, so
 * callers must call refreshMemoryInfo themselves, as rememberMemoryDataChanges does.
 */
package com.cytavia.kmm.commons.platform.performance

import android.os.Debug

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext

import com.cytavia.kmm.commons.platform.math.NumberFormatter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun rememberMemoryInfo(): MemoryInfo {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The MemoryInfo is built from the context of the first composition. A later change of
    // LocalContext does not rebuild it.
    val memoryInfo = remember { mutableStateOf(MemoryInfo(context)) }

    DisposableEffect(Unit) {
        val job = coroutineScope.launch(Dispatchers.Default) {
            // Samples the process memory stats every second; the values are not published
            while (true) {
                // Get the base MemoryInfo
                val memInfo = Debug.MemoryInfo().also {
                    // A new instance is filled on each tick, so no snapshot is shared with the
                    // returned MemoryInfo.
                    Debug.getMemoryInfo(it)
                }

                val totalPss = memInfo.totalPss
                val dalvikPss = memInfo.dalvikPss
                val nativePss = memInfo.nativePss

                // Hidden getOtherPss(int) is looked up reflectively; 0 when unavailable
                val graphicsPss = try {
                    // getDeclaredMethod is looked up again on every tick. Any failure, including a
                    // missing method or a result that is not an Int, falls back to 0.
                    val method = Debug.MemoryInfo::class.java.getDeclaredMethod(
                        "getOtherPss",
                        Int::class.java
                    )
                    method.invoke(memInfo, 14) as Int
                } catch (e: Exception) {
                    0
                }

                // Each value has its own try block, so one failing lookup leaves the other values
                // intact.
                val heapPss = try {
                    val method = Debug.MemoryInfo::class.java.getDeclaredMethod(
                        "getOtherPss",
                        Int::class.java
                    )
                    method.invoke(memInfo, 1) as Int
                } catch (e: Exception) {
                    0
                }

                val codePss = try {
                    val method = Debug.MemoryInfo::class.java.getDeclaredMethod(
                        "getOtherPss",
                        Int::class.java
                    )
                    method.invoke(memInfo, 24) as Int
                } catch (e: Exception) {
                    0
                }

                val otherPss = memInfo.otherPss

                // job.cancel from onDispose takes effect here and ends the loop.
                delay(1000)
            }
        }

        onDispose {
            job.cancel()
        }
    }
    return memoryInfo.value
}


/**
 * Picks the largest binary unit the size reaches, comparing as Float. For example, 1 572 864 is at
 * least 1 048 576 but below 1 073 741 824, so it becomes 1.5 with the MB suffix. Sizes below 1024
 * are printed whole, with "bytes".
 */
private fun formatSize(size: Long) = run {
    val formatter = NumberFormatter(minDecimalPlaces = 0, maxDecimalPlaces = 2)
    when {
        size >= 1_073_741_824f -> formatter.format(size / 1_073_741_824f) + " GB"
        size >= 1_048_576f -> formatter.format(size / 1_048_576f) + " MB"
        size >= 1_024f -> formatter.format(size / 1_024f) + " KB"
        else -> "$size bytes"
    }
}
