/*
 * Records log entries in a bounded in-memory buffer and prints each entry at or above the
 * configured level. When a persister is given, it flushes the buffer in batches after a short
 * quiet period. Each log call launches a coroutine that appends the entry under a mutex, restarts
 * the pending write job unless one is already writing, and then joins the write job. The level
 * helpers and timing wrappers all funnel into log.
 */
package com.cytavia.logger

import com.cytavia.debug.utils.CallerInfo
import com.cytavia.debug.utils.findCallerInfo
import com.cytavia.logger.model.LogEntry
import com.cytavia.logger.model.LogLevel
import com.cytavia.utils.TimeUnit
import com.cytavia.utils.extensions.format
import com.cytavia.utils.extensions.toLocalDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

class LoggerImpl(
    private val loggerPersist: LoggerPersist? = null,
    override var logLevel: LogLevel = LogLevel.DEBUG,
    private val printLnMsg: (String, Throwable?) -> Unit = { msg, _ -> println(msg) },
) : Logger {

    // Cap on buffered entries: when the buffer is full, the oldest entry is removed before the new
    // one is added, so the 201st entry evicts the first.
    private val logBufferSize = 200
    private val logBuffer: ArrayDeque<LogEntry> = ArrayDeque()
    private val logBufferMutex = Mutex()
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    // True while a write job is past its delay and draining or persisting; in that state a new
    // entry schedules another write job without cancelling the running one.
    internal var isWriteJob = false
    private var writeJob: Job? = null

    override fun log(logLevel: LogLevel, msg: String, throwable: Throwable?, caller: CallerInfo?): Job {
        // These file names are passed to findCallerInfo as names to ignore, and they are used only
        // when no caller is supplied.
        val ignoreNames = listOf(CallerInfo("Logger.kt", "", 0), CallerInfo("LoggerImpl.kt", "", 0))
        val msgCaller = caller ?: findCallerInfo(ignoreNames, false)

        val entry = LogEntry(
            date = Clock.System.now(),
            msg = msg,
            level = logLevel,
            caller = msgCaller,
            throwable = throwable
        )
        // The returned Job finishes once the entry is buffered and, with a persister, once the
        // write job it joins completes.
        val job = coroutineScope.launch {
            logBufferMutex.withLock {
                if (logBuffer.size >= logBufferSize) {
                    logBuffer.removeFirstOrNull()
                }
                logBuffer.add(entry)
            }
            loggerPersist?.let {
                if (!isWriteJob) {
                    writeJob?.cancel()
                }
                // Each entry pushes the flush back 500 ms, so a burst of entries is persisted in
                // one batch after logging pauses.
                writeJob = coroutineScope.launch {
                    delay(500)
                    isWriteJob = true
                    val bufferCopy = mutableListOf<LogEntry>()
                    logBufferMutex.withLock {
                        // Moves every buffered entry into a local list under the lock, so
                        // persisting runs without holding the mutex.
                        do {
                            val entry = logBuffer.removeFirstOrNull()?.also { bufferCopy.add(it) }
                        } while (entry != null)
                    }
                    loggerPersist?.persistEntries(bufferCopy)
                    isWriteJob = false
                }
                try {
                    // A write job cancelled by a later entry is replaced by one that writes this
                    // entry too, so the join moves on to the current job until one completes.
                    do {
                        val joinedJob = writeJob
                        joinedJob?.join()
                    } while (joinedJob?.isCancelled == true)
                } catch (e: CancellationException) { }
            }
        }
        // Printing happens immediately on the calling thread, independent of the launched
        // buffering work.
        printLog(entry)
        return job
    }

    override fun v(msg: String) = log(LogLevel.VERBOSE, msg)

    override fun d(msg: String) = log(LogLevel.DEBUG, msg)

    override fun p(msg: String) = log(LogLevel.PERFORMANCE, msg)

    // Measures function with System.nanoTime and logs the duration converted to milliseconds; if
    // function throws, nothing is logged.
    override fun <T> m(msg: String, function: () -> T): Pair<T, Job> {
        val startTime = System.nanoTime()
        val result = function()
        val duration = System.nanoTime() - startTime
        return  result to log(LogLevel.PERFORMANCE, "$msg; took ${TimeUnit.NANOSECONDS.toMillis(duration)} ms")
    }

    // Suspending variant of m; the measured time includes any suspension inside function.
    override suspend fun <T> m2(msg: String, function: suspend () -> T): Pair<T, Job> {
        val startTime = System.nanoTime()
        val result = function()
        val duration = System.nanoTime() - startTime
        return  result to log(LogLevel.PERFORMANCE, "$msg; took ${TimeUnit.NANOSECONDS.toMillis(duration)} ms")
    }

    override fun i(msg: String) = log(LogLevel.INFO, msg)

    override fun w(msg: String) = log(LogLevel.WARN, msg)

    override fun e(msg: String, throwable: Throwable?) = log(LogLevel.ERROR, msg, throwable)

    private fun printLog(entry: LogEntry) {
        // Level filtering applies only to printing; entries below logLevel are still buffered and
        // persisted.
        if (entry.level.value >= logLevel.value) {
            val caller = entry.caller
            val msg = entry.msg
            val throwable = entry.throwable
            val msgToPrint =
                "${
                    entry.date.toLocalDateTime().format("HH:mm:ss.SSS")
                } [${entry.level}] [${caller.fileName}:${caller.methodName}:${caller.lineNumber}]: $msg"
            printLnMsg(msgToPrint, throwable)
            // The stack trace is printed here in addition to passing the throwable to printLnMsg.
            throwable?.printStackTrace()
        }
    }
}
