/*
 * Data class pairing a start and an end offset, both Long.
 */
package com.cytavia.logger.model

data class ReadLineInfo(
    val startOffset: Long,
    val endOffset: Long
)
