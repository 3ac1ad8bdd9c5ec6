package com.cytavia.logger.model

/**
 * Indicates the log's importance.
 */
enum class LogLevel(val value: Int) {
    /**
     * value goes up with importance, from VERBOSE at 1 to ERROR at 6.
     */
    VERBOSE(1),
    DEBUG(2),
    PERFORMANCE(3),
    INFO(4),
    WARN(5),
    ERROR(6)
}
