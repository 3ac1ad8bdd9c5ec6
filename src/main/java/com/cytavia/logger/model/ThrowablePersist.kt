package com.cytavia.logger.model

/**
 * 日志条目所附带的异常信息。
 *
 * @property msg          异常消息
 * @property stackTrace   堆栈文本
 */
data class ThrowablePersist(
    val msg: String,
    val stackTrace: String,
)
