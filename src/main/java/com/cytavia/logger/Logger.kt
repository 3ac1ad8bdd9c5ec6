/*
 * Declares a leveled logging API in which every call returns a coroutine Job for the entry's
 * background buffering and persistence. The functions m and m2 time a block and return its result
 * paired with that Job.
 */
package com.cytavia.logger

import com.cytavia.debug.utils.CallerInfo
import com.cytavia.logger.model.LogLevel
import kotlinx.coroutines.Job

interface Logger {

    var logLevel: LogLevel

    fun log(logLevel: LogLevel, msg: String, throwable: Throwable? = null, caller: CallerInfo? = null): Job

    fun v(msg: String): Job

    fun d(msg: String): Job

    fun p(msg: String): Job
    fun <T> m(msg: String, function: () -> T): Pair<T, Job>

    suspend fun <T> m2(msg: String, function: suspend () -> T): Pair<T, Job>

    fun i(msg: String): Job

    fun w(msg: String): Job

    fun e(msg: String, throwable: Throwable?): Job
}
