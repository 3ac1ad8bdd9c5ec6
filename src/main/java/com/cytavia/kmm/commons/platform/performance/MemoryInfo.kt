/*
 * Reports heap, JVM, PSS and system RAM figures in bytes using Android's ActivityManager, Debug
 * and Runtime. refreshMemoryInfo fills two cached snapshot objects in place. The PSS, graphics,
 * RAM and low-memory getters only read those snapshots, so they show the values from the last
 * refresh. The heap and JVM getters query Debug or Runtime again on every call.
 */
package com.cytavia.kmm.commons.platform.performance

import android.app.ActivityManager
import android.content.Context
import android.os.Debug

class MemoryInfo(context: Context) {
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val memoryInfo = ActivityManager.MemoryInfo()
    private val debugMemoryInfo = Debug.MemoryInfo()

    /**
     * Call this before reading the snapshot-based getters. Debug.getMemoryInfo and
     * ActivityManager.getMemoryInfo write into the existing objects, so no new snapshot is
     * allocated.
     */
    fun refreshMemoryInfo() {
        Debug.getMemoryInfo(debugMemoryInfo)
        activityManager.getMemoryInfo(memoryInfo)
    }

    // Heap Memory Stats
    fun getHeapUsed(): Long = Debug.getNativeHeapAllocatedSize()
    fun getHeapCommitted(): Long = Debug.getNativeHeapSize()
    /**
     * Unlike the other heap getters, which read native-heap figures from Debug, this returns the
     * JVM limit from Runtime, so it equals getJvmMax.
     */
    fun getHeapMax(): Long = Runtime.getRuntime().maxMemory()
    fun getHeapFree() = Debug.getNativeHeapFreeSize()
    fun getHeapAllocated(): Long = Debug.getNativeHeapAllocatedSize()

    // JVM Memory Stats
    fun getJvmUsed(): Long = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
    fun getJvmCommitted(): Long = Runtime.getRuntime().totalMemory()
    fun getJvmMax(): Long = Runtime.getRuntime().maxMemory()

    // Memory Regions
    fun getPss(): Long = debugMemoryInfo.totalPss * 1024L // in bytes
    fun getGraphicsPss(): Long {
       val graphicsPssKb =  try {
           // Hidden getOtherPss(int) is looked up reflectively; 0 when unavailable
           debugMemoryInfo::class.java.getDeclaredMethod("getOtherPss", Int::class.java)
               .invoke(debugMemoryInfo, 14) as Int
       } catch (e: Exception) {
           0
       }
        // The Debug figure is in kilobytes. For example, 2500 KB times 1024L gives 2 560 000
        // bytes, and the Long literal keeps the product from overflowing Int.
        return graphicsPssKb * 1024L // in bytes

    }

    fun getThreadCount(): Int {
        return 0
    }

    // RAM Stats
    fun getTotalRam(): Long = memoryInfo.totalMem
    fun getAvailableRam(): Long = memoryInfo.availMem
    /**
     * Derived from one snapshot, so both values are consistent. For example, 8 000 000 000 total
     * minus 3 000 000 000 available gives 5 000 000 000 used.
     */
    fun getUsedRam(): Long = getTotalRam() - getAvailableRam()

    // Memory Pressure
    fun getLowMemoryThreshold(): Long = memoryInfo.threshold
    fun isLowMemory(): Boolean = memoryInfo.lowMemory

    // For debugging and detailed stats
    fun getDebugMemoryInfo(): Debug.MemoryInfo = debugMemoryInfo
}
