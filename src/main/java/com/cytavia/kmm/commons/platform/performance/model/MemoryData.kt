/*
 * Holds one snapshot of memory sizes in bytes and turns them into readable text. Each single-field
 * format method passes its value to formatSize, which picks the largest binary unit that reaches
 * 1. totalUsedMaxFormat instead pairs pssUsed with heapMax, both in megabytes.
 */
package com.cytavia.kmm.commons.platform.performance.model

import com.cytavia.kmm.commons.platform.math.NumberFormatter

data class MemoryData(
    val heapUsed: Long = 0,
    val heapCommited: Long = 0,
    val heapMax: Long = 0,
    val heapAllocated: Long = 0,
    val pssUsed: Long = 0,
    val graphicsUsed: Long = 0,
    val ramUsed: Long = 0,
    val ramMax: Long = 0,
    /** limite para o sistema operacional */
    val ramLowMemThreshold: Long = 0,
) {

    fun heapUsedFormat(): String = formatSize(heapUsed)

    fun heapCommitedFormat(): String = formatSize(heapCommited)

    fun heapMaxFormat(): String = formatSize(heapMax)

    fun pssUsedFormat(): String = formatSize(pssUsed)

    fun graphicsUsedFormat(): String = formatSize(graphicsUsed)

    fun ramUsedFormat(): String = formatSize(ramUsed)

    fun ramMaxFormat(): String = formatSize(ramMax)

    fun ramLowMemThresholdFormat(): String = formatSize(ramLowMemThreshold)

    fun totalUsedMaxFormat(): String {

        val formatter = NumberFormatter(minDecimalPlaces = 0, maxDecimalPlaces = 2)

        val pssUsedFormat = formatter.format(pssUsed.toFloat() / (1024 * 1024))
        // Only the second number gets the unit, so the result reads like "12.5 of 256 MB".
        val heapMaxFormat = "${formatter.format(heapMax.toFloat() / (1024 * 1024))} MB"

        return "$pssUsedFormat of $heapMaxFormat"
    }

    /**
     * Units are 1024-based, so 1 KB is 1024 bytes and 1 GB is 1073741824 bytes.
     */
    private fun formatSize(bytes: Long): String {
        val formatter = NumberFormatter(minDecimalPlaces = 0, maxDecimalPlaces = 2)
        val sizeInGb = bytes.toFloat() / (1024 * 1024 * 1024)
        val sizeInMb = bytes.toFloat() / (1024 * 1024)
        val sizeInKb = bytes.toFloat() / 1024
        // Branches are tried from the largest unit down. For example, 1572864 bytes gives about
        // 0.0015 GB and 1.5 MB, so the MB branch wins with 1.5. Values under 1024, including 0,
        // fall through to the raw byte count, such as "500 B".
        val formattedSize = when {
            sizeInGb >= 1 -> {
                "${formatter.format(sizeInGb)} GB"
            }
            sizeInMb >= 1 -> {
                "${formatter.format(sizeInMb)} MB"
            }
            sizeInKb >= 1 -> {
                "${formatter.format(sizeInKb)} KB"
            }
            else -> {
                "$bytes B"
            }
        }
        return formattedSize
    }

}
