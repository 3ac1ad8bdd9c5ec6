/*
 * Exposes live memory figures to Compose as a State<MemoryData> that updates about once per
 * second. It gets a MemoryInfo from rememberMemoryInfo. A coroutine on Dispatchers.Default
 * refreshes that MemoryInfo's snapshots and copies the current getter values into the state.
 * onDispose cancels the loop when the caller leaves composition.
 */
package com.cytavia.kmm.commons.platform.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.cytavia.kmm.commons.platform.performance.model.MemoryData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun rememberMemoryDataChanges() : State<MemoryData> {
    val coroutineScope = rememberCoroutineScope()
    val memoryInfo = rememberMemoryInfo()
    // Remembered so the same state object survives recomposition. It holds MemoryData() defaults
    // until the first poll writes to it.
    val memoryDataState = remember { mutableStateOf(MemoryData()) }
    // Keyed on Unit, so the loop starts once per entry into composition and recomposition does not
    // restart it.
    DisposableEffect(Unit) {
        val pollingJob = coroutineScope.launch(Dispatchers.Default) {
            while (true) {
                // This must run first, because the PSS, graphics and RAM getters read the
                // snapshots it fills.
                memoryInfo.refreshMemoryInfo()
                // copy keeps any MemoryData fields not listed here. Assigning a new instance to
                // value notifies readers of the state.
                memoryDataState.value = memoryDataState.value
                    .copy(
                        heapUsed = memoryInfo.getHeapUsed(),
                        heapCommited = memoryInfo.getHeapCommitted(),
                        heapAllocated = memoryInfo.getHeapAllocated(),
                        heapMax = memoryInfo.getHeapMax(),
                        pssUsed = memoryInfo.getPss(),
                        graphicsUsed = memoryInfo.getGraphicsPss(),
                        ramUsed = memoryInfo.getUsedRam(),
                        ramMax = memoryInfo.getTotalRam(),
                        ramLowMemThreshold = memoryInfo.getLowMemoryThreshold(),
                    )
                // This suspension point is where pollingJob.cancel takes effect and ends the
                // infinite loop.
                delay(1_000L)
            }
        }
        onDispose {
            pollingJob.cancel()
        }
    }
    return memoryDataState
}
