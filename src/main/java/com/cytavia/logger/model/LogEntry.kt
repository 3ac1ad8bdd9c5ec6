/*
 * Holds one log record: instant, message, level, caller and optional Throwable.
 */
package com.cytavia.logger.model

import com.cytavia.debug.utils.CallerInfo
import kotlinx.datetime.Instant

data class LogEntry(
    val date: Instant,
    val msg: String,
    val level: LogLevel,
    val caller: CallerInfo,
    val throwable: Throwable?,
)
