/*
 * Declares suspending storage operations: persist a batch of log entries, delete stored entries,
 * and recover entries by offsets and amount.
 */
package com.cytavia.logger

import com.cytavia.logger.model.LogEntry
import com.cytavia.logger.model.RecoverLogInfo

interface LoggerPersist {
    suspend fun persistEntries(logEntries: List<LogEntry>): Boolean
    suspend fun deleteEntries(): Boolean
    suspend fun recoverEntries(
        startOffset: Long = 0,
        endOffset: Long = 0,
        amount: Int = 5000,
    ): RecoverLogInfo
}
