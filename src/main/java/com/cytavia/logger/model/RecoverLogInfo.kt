package com.cytavia.logger.model

/**
 * 历史日志恢复结果。
 *
 * @param logEntries      成功解析的 [LogEntryPersist] 列表
 * @param startOffset     本次读取的起始偏移量
 * @param endOffset       本次读取完成后的最终偏移量
 */
data class RecoverLogInfo(
    val logEntries: List<LogEntryPersist>,
    val startOffset: Long,
    val endOffset: Long,
) {
    /** 恢复到的字节数 */
    fun bytesRead(): Long = endOffset - startOffset
}
