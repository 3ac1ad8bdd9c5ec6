/*
 * Stores log entries as single text lines in one file and parses them back into structured
 * entries. persistEntries appends each entry as a date, a bracketed level, a bracketed caller and
 * the message, with newlines escaped and any throwable added after marker separators.
 * recoverEntries reads a window of lines through readLines and reverses that format with a regex.
 * deleteEntries empties the file. The write and read paths share this line format, so a change to
 * one must be mirrored in the other.
 */
package com.cytavia.kmm.commons.logger

import com.cytavia.debug.utils.CallerInfo
import com.cytavia.kmm.commons.model.SortOrder
import com.cytavia.kmm.commons.platform.file.File
import com.cytavia.kmm.commons.platform.io.outputStream
import com.cytavia.kmm.commons.platform.io.readLines
import com.cytavia.kmm.commons.platform.io.use
import com.cytavia.logger.LoggerPersist
import com.cytavia.logger.model.LogEntry
import com.cytavia.logger.model.LogEntryPersist
import com.cytavia.logger.model.LogLevel
import com.cytavia.logger.model.ReadLineInfo
import com.cytavia.logger.model.RecoverLogInfo
import com.cytavia.logger.model.ThrowablePersist
import com.cytavia.utils.extensions.format
import com.cytavia.utils.extensions.toLocalDateTime
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.toInstant

class LoggerPersistImpl(
    private val logFilePath: String
): LoggerPersist {
    override suspend fun persistEntries(logEntries: List<LogEntry>): Boolean {
        // An empty list returns false before the file is touched, the same result a failed
        // directory or file creation gives.
        if(logEntries.isEmpty()) return false
        val file = File(logFilePath)
        // Missing parent directories are created first; if mkdirs fails, nothing is written and
        // false is returned.
        file.parentFile?.let { parentFile ->
            if(!parentFile.exists()){
                if(!parentFile.mkdirs()) return false
            }
        }

        if(!file.exists())
            if(!file.createNewFile()) return false

        // Opening in append mode keeps earlier entries, so the file grows across calls until
        // deleteEntries empties it.
        val fileOutputStream = file.outputStream(append = true)
        fileOutputStream.use {
            logEntries.forEach { logContent ->
                val date = logContent.date.toLocalDateTime().format( "yyyy-MM-dd HH:mm:ss.SSS")
                // Yields e.g. "[Main.kt:run:42]"; the recovery regex needs the last
                // colon-separated part to be digits, so lines whose caller does not fit that shape
                // are not recovered.
                val prefix = "[${logContent.caller.fileName}:${logContent.caller.methodName}:${logContent.caller.lineNumber}]"
                // Newlines are escaped so that every entry occupies a single line
                val message = logContent.msg.replace("\n", "\\n")
                val throwableContent = logContent.throwable?.let { throwable ->
                    val stacktraceMessage = throwable.message?.replace("\n", "\\n")
                    val stackTrace = throwable.stackTraceToString().replace("\n", "\\n")

                    " | STACK_MSG: $stacktraceMessage | STACK_TRACE: $stackTrace"
                } ?: ""

                // A written line looks like "<date> [INFO] [Main.kt:run:42] hello"; the level is
                // written in its string form, which recoverEntries turns back into a LogLevel with
                // valueOf.
                val entry = "$date [${logContent.level}] $prefix $message$throwableContent\n".encodeToByteArray()
                it.write(entry)
            }
        }
        return true
    }

    /**
     * Offsets and amount go straight to readLines, and the offsets it reports come back in the
     * result so a caller can ask for the next window.
     */
    override suspend fun recoverEntries(startOffset: Long, endOffset: Long, amount: Int): RecoverLogInfo {
        val persistedEntries: MutableList<LogEntryPersist> = mutableListOf()

        val file = File(logFilePath)

        // A missing file gives an empty list with both offsets at zero.
        val readLineInfo = if(!file.exists()){
            ReadLineInfo(startOffset = 0, endOffset = 0)
        }else{
            file.readLines(
                startOffset = startOffset,
                endOffset = endOffset,
                amount = amount,
                block =  { line, sortOrder ->
                    val result = Regex(
                        "^(?<date>[0-9]{4}-[0-9]{2}-[0-9]{2}\\s[0-9]{2}:[0-9]{2}:[0-9]{2}\\.[0-9]{3})\\s(?<level>\\[[A-Z]+\\])\\s(?<caller>\\[[^\\]]*:[^\\]]*:[0-9]+\\])\\s(?<msg>.*)"
                    ).find(line)
                    if(result != null && result.groups.isNotEmpty() && result.groups.size > 4){
                        // Groups 1 to 4 are the date, level, caller and the rest of the line,
                        // including any throwable markers; a line that does not match the pattern
                        // adds no entry.
                        val date = result.groups[1]!!.value
                        val level = result.groups[2]!!.value
                        val caller = result.groups[3]!!.value
                        val msg = result.groups[4]!!.value

                        // A marker at index 0 follows an empty message; when both markers are found,
                        // the message holds text before STACK_MSG and STACK_TRACE follows it, as
                        // persistEntries writes them.
                        val stacktraceMessageIndex = msg.indexOf(" | STACK_MSG: ")
                        val stacktraceIndex = msg.indexOf(" | STACK_TRACE: ")

                        val stacktraceMessage: String =
                            if(stacktraceMessageIndex >= 0 && stacktraceIndex > 0)
                                // For the message "boom | STACK_MSG: bad | STACK_TRACE: at X",
                                // this gives "bad", the trace is "at X" and logMsg is "boom".
                                msg.substring(stacktraceMessageIndex + " | STACK_MSG: ".length, stacktraceIndex)
                            else ""

                        val stacktrace: String =
                            if(stacktraceMessageIndex >= 0 && stacktraceIndex > 0)
                                msg.substring(stacktraceIndex + " | STACK_TRACE: ".length)
                            else ""

                        // Read back in the same form persistEntries wrote: local time of the system zone.
                        val logDate = LocalDateTime.parse(date, LocalDateTime.Format {
                            byUnicodePattern("yyyy-MM-dd HH:mm:ss.SSS")
                        }).toInstant(TimeZone.currentSystemDefault())
                        val logMsg = if(stacktraceMessageIndex >= 0 && stacktraceIndex > 0)
                                msg.substring(0, stacktraceMessageIndex)
                            else msg
                        // Enum valueOf throws IllegalArgumentException if the bracketed text is
                        // not a LogLevel name.
                        val logLevel = LogLevel.valueOf(level.removePrefix("[").removeSuffix("]"))
                        val formattedCaller = caller.removePrefix("[").removeSuffix("]")

                        // Each escaped "\n" written by persistEntries becomes a real newline
                        // again.
                        val formattedMessage = logMsg.replace("\\n", "\n")
                        val formattedStacktraceMessage = stacktraceMessage.replace("\\n", "\n")
                        val formattedStacktrace = stacktrace.replace("\\n", "\n").trim()

                        var fileName = ""
                        var methodName = ""
                        var lineNumber = "0"
                        val callerDetails = formattedCaller.split(":")
                        if(callerDetails.size >= 3) {
                            fileName = callerDetails[0]
                            methodName = callerDetails[1]
                            lineNumber = callerDetails[2]
                        }

                        val callerInfo = CallerInfo(fileName, methodName, lineNumber.toIntOrNull() ?: 0)

                        // A throwable is rebuilt only when trace text remains after trimming; a
                        // stack message without a trace is dropped.
                        val throwablePersist: ThrowablePersist? = if(formattedStacktrace.isNotEmpty()) ThrowablePersist(
                            formattedStacktraceMessage,
                            formattedStacktrace
                        ) else null

                        val logEntry = LogEntryPersist(
                            date = logDate,
                            msg = formattedMessage,
                            caller = callerInfo,
                            level = logLevel,
                            throwable = throwablePersist
                        )

                        // With ASC, each entry is inserted at the front, which reverses the order
                        // in which readLines delivers lines; otherwise delivery order is kept.
                        if(sortOrder == SortOrder.ASC) persistedEntries.add(0, logEntry)
                        else persistedEntries.add(logEntry)

                    }
                }
            )
        }

        return RecoverLogInfo(
            logEntries = persistedEntries,
            startOffset = readLineInfo.startOffset,
            endOffset = readLineInfo.endOffset
        )
    }

    override suspend fun deleteEntries(): Boolean {
        val file = File(logFilePath)
        if(file.exists()){
            // Opening without append and writing zero bytes empties the file; a file that does not
            // exist is left absent, and true is returned in both cases.
            file.outputStream().use {
                it.write("".encodeToByteArray())
            }
        }

        return true
    }
}
