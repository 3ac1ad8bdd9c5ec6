package com.cytavia.store.utils

/** Compact size label (`84.4 MB`, `1.5 KB`, `312 B`); non-positive sizes give a dash. */
fun formatSizeBytes(sizeBytes: Long): String {
    if (sizeBytes <= 0L) return "—"
    val unit = 1024.0
    val kb = unit
    val mb = unit * unit
    val gb = unit * unit * unit
    val bytes = sizeBytes.toDouble()
    return when {
        // Thresholds use 1024, so 1536 bytes gives 1.5 KB and 1023 bytes stays in the byte branch.
        bytes >= gb -> "${formatOneDecimal(bytes / gb)} GB"
        bytes >= mb -> "${formatOneDecimal(bytes / mb)} MB"
        bytes >= kb -> "${formatOneDecimal(bytes / kb)} KB"
        else -> "$sizeBytes B"
    }
}

/** Truncates to one decimal place and drops a trailing `.0`. */
private fun formatOneDecimal(value: Double): String {
    // Truncates rather than rounds: 1.99 MB gives 19 tenths, shown as 1.9, and 2.0 prints as 2.
    val rounded = (value * 10).toInt() / 10.0
    return if (rounded == rounded.toInt().toDouble()) {
        rounded.toInt().toString()
    } else {
        rounded.toString()
    }
}
