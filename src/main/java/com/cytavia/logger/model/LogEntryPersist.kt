/*
 * Renders one stored log record, whose throwable is held as ThrowablePersist, either as plain text
 * or as styled Compose AnnotatedStrings for display. toString writes the date, level, caller
 * location and message on one line, with any throwable message and stack trace after a newline.
 * toStringPretty picks badge and text colours by level and theme. It then passes each output line
 * through a shared preamble writer and, for throwable lines, a writer that underlines a trailing
 * "(File.ext:line)" location. equals and hashCode use the same five fields.
 */
package com.cytavia.logger.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import com.cytavia.debug.utils.CallerInfo
import com.cytavia.utils.extensions.format
import com.cytavia.utils.extensions.initialLetters
import com.cytavia.utils.extensions.toLocalDateTime
import kotlinx.datetime.Instant

/**
 * Mirrors LogEntry field for field, except that throwable is a ThrowablePersist.
 */
data class LogEntryPersist(
    val date: Instant,
    val msg: String,
    val level: LogLevel,
    val caller: CallerInfo,
    val throwable: ThrowablePersist?,
){
    /**
     * Date comes from toLocalDateTime, formatted to milliseconds, followed by "[LEVEL]
     * [file:method:line]: msg". A throwable adds a newline, its msg, ": " and its stackTrace text,
     * so the result can span several lines.
     */
    override fun toString(): String =
        caller.run {
            "${date.toLocalDateTime().format("yyyy-MM-dd HH:mm:ss.SSS")} " +
                "[$level] [$fileName:$methodName:$lineNumber]: " +
                "$msg" +
                "${throwable?.let { t -> "\n${t.msg}: ${t.stackTrace}" } ?: ""}"
        }

    /**
     * With breakLines false the result has one AnnotatedString whose throwable lines are joined by
     * "\n". With breakLines true it has one element per line: the main line plus one per throwable
     * line. isDark only switches the Light text colours and the PERFORMANCE background.
     */
    fun toStringPretty(isDark:Boolean = false,
                       breakLines: Boolean = false
    ): List<AnnotatedString> {

        val dateFormatFinal = "${date.toLocalDateTime().format("yyyy-MM-dd HH:mm:ss.SSS")} "

        // Starts with "\n", so splitting always yields an empty first element; both branches below
        // skip index 0 for that reason.
        val throwableTextFinal = throwable?.let { t -> "\n${t.msg}: ${t.stackTrace}" } ?: ""
        // The spaces on both sides widen the coloured level badge drawn by addLogPreamble.
        val levelLetterFinal = " ${level.toString().initialLetters(1)} "


        // Example: msg "Boom" with stackTrace "at A.b(A.kt:10)\nat C.d(C.kt:5)" gives ["", "Boom:
        // at A.b(A.kt:10)", "at C.d(C.kt:5)"]. With no throwable it is [""], and it is only read
        // when throwableTextFinal is non-empty.
        val throwableLines = throwableTextFinal.split("\n")


        // Each level has a badge background, a badge text colour and a Light colour for the rest
        // of the line. The Light variants and the PERFORMANCE background depend on isDark; the
        // others are fixed.
        val logLevelBgColorVerbose = Color(0xffe8e8e8)
        val logLevelTxtColorVerbose = Color.Black
        val logLevelTxtColorVerboseLight = Color(if (isDark) 0xffe8e8e8 else 0xff373737)
        val logLevelBgColorDebug = Color(0xff305d78)
        val logLevelTxtColorDebug = Color.White
        val logLevelTxtColorDebugLight = Color(if (isDark) 0xff359eab else 0xff225e67)
        val logLevelBgColorPerformance = Color(if (isDark) 0xff4caf50 else 0xff408744)
        val logLevelTxtColorPerformance = Color.White
        val logLevelTxtColorPerformanceLight = Color(if (isDark) 0xff00a813 else 0xff009413)
        val logLevelBgColorInfo = Color(0xff6a8759)
        val logLevelTxtColorInfo = Color.White
        val logLevelTxtColorInfoLight = Color(if (isDark) 0xffbcdf4e else 0xff6a8759)
        val logLevelBgColorWarn = Color(0xffbbb529)
        val logLevelTxtColorWarn = Color.Black
        val logLevelTxtColorWarnLight = Color(if (isDark) 0xfff4d500 else 0xffa66f00)
        val logLevelBgColorError = Color(0xffcf5b56)
        val logLevelTxtColorError = Color.Black
        val logLevelTxtColorErrorLight = Color(if (isDark) 0xffff6a64 else 0xffbe443f)

        // Used only for the underlined location part of throwable lines.
        val hyperlinkColor = Color(0xff007bff)

        // The when expression must cover all six LogLevel values, so adding a level forces an
        // update of all three selections.
        val logLevelBgColor = when (level) {
            LogLevel.VERBOSE -> logLevelBgColorVerbose
            LogLevel.DEBUG -> logLevelBgColorDebug
            LogLevel.PERFORMANCE -> logLevelBgColorPerformance
            LogLevel.INFO -> logLevelBgColorInfo
            LogLevel.WARN -> logLevelBgColorWarn
            LogLevel.ERROR -> logLevelBgColorError
        }

        val logLevelTxtColor = when (level) {
            LogLevel.VERBOSE -> logLevelTxtColorVerbose
            LogLevel.DEBUG -> logLevelTxtColorDebug
            LogLevel.PERFORMANCE -> logLevelTxtColorPerformance
            LogLevel.INFO -> logLevelTxtColorInfo
            LogLevel.WARN -> logLevelTxtColorWarn
            LogLevel.ERROR -> logLevelTxtColorError
        }

        val logLevelTxtColorLight = when (level) {
            LogLevel.VERBOSE -> logLevelTxtColorVerboseLight
            LogLevel.DEBUG -> logLevelTxtColorDebugLight
            LogLevel.PERFORMANCE -> logLevelTxtColorPerformanceLight
            LogLevel.INFO -> logLevelTxtColorInfoLight
            LogLevel.WARN -> logLevelTxtColorWarnLight
            LogLevel.ERROR -> logLevelTxtColorErrorLight
        }

        // Ends with one element when breakLines is false, or with the throwableLines count when it
        // is true.
        val finalList =  mutableListOf<AnnotatedString>()

        // Writes the date, the level letter on the badge colours and, only when msg is given, the
        // caller location and message in txtColor. Throwable lines omit msg, so they repeat just
        // the date and badge. As a local function it reads caller from the enclosing entry.
        fun addLogPreamble(
            builder: AnnotatedString.Builder,
            dateFormatFinal: String,
            levelLetterFinal: String,
            logLevelBgColor: Color,
            logLevelTxtColor: Color,
            txtColor: Color,
            msg: String? = null
        ) {
            builder.append(dateFormatFinal)

            builder.withStyle(
                SpanStyle(
                background = logLevelBgColor,
                color = logLevelTxtColor
            )
            ) {
                append(levelLetterFinal)
            }

            builder.withStyle(SpanStyle(color = txtColor)) {
                if (msg != null) // Only the main log line carries the caller info and the message
                {
                    val finalMsg = " [${caller.fileName}:${caller.methodName}:${caller.lineNumber}]: $msg"
                    append(finalMsg)
                }
            }
        }

        // Example: "at A.b(A.kt:10)" becomes " at A.b(" in the error colour, "A.kt:10" underlined
        // in the link colour, then ")". Lines without a trailing "(Name.ext:digits)", such as a
        // name with two dots, go to the else branch and are written whole.
        fun addThrowableLine(
            builder: AnnotatedString.Builder,
            line: String,
            errorTextColor:  Color,
            linkTextColor: Color,
        ){
            // Regex to match the "(File.ext:line)" location part at the end
            val locationPattern = "\\((\\w+\\.\\w+):(\\d+)\\)$"
            val regex = Regex(locationPattern)
            val matchResult = regex.find(line)

            // If a match is found, apply the necessary style
            if (matchResult != null) {
                // range.first is the index of "(", so mainPart stops just before it and
                // locationPart runs from "(" to the end of the line.
                val mainPart = line.substring(0, matchResult.range.first)
                val locationPart = line.substring(matchResult.range.first)

                // Strips the brackets so only "File.ext:line" is underlined; the brackets are
                // added back around it in the error colour.
                val locationMatch = locationPart.removeSurrounding("(", ")")

                builder.withStyle(SpanStyle(color = errorTextColor)) {
                    // The leading space separates the text from the level badge written just
                    // before it.
                    append(" $mainPart(")
                }

                builder.withStyle(SpanStyle(color = linkTextColor, textDecoration = TextDecoration.Underline)) {
                    append(locationMatch)
                }

                builder.withStyle(SpanStyle(color = errorTextColor)) {
                    append(")")
                }
            }
            else
            {
                builder.withStyle(SpanStyle(color = errorTextColor)) {
                    append(" $line")
                }
            }
        }

        // Process throwable lines
        if (breakLines.not())
        {
            // Everything goes into one builder: the main preamble with msg, then each throwable
            // line after "\n" with its own date and badge.
            val builderFinal = AnnotatedString.Builder()

            addLogPreamble(
                builder = builderFinal,
                dateFormatFinal = dateFormatFinal,
                levelLetterFinal = levelLetterFinal,
                logLevelBgColor = logLevelBgColor,
                logLevelTxtColor = logLevelTxtColor,
                txtColor = logLevelTxtColorLight,
                msg = msg
            )

            // Without this guard the empty split element would be skipped anyway, but the check
            // keeps a throwable-free entry to a single line.
            if (throwableTextFinal.isNotEmpty()) {

                // The first element is the empty string before the leading newline and is
                // skipped; each throwable line starts a new line with its own preamble.
                throwableLines.drop(1).forEach { line ->
                    builderFinal.append("\n")
                    addLogPreamble(
                        builder = builderFinal,
                        dateFormatFinal = dateFormatFinal,
                        levelLetterFinal = levelLetterFinal,
                        logLevelBgColor = logLevelBgColor,
                        logLevelTxtColor = logLevelTxtColor,
                        txtColor = logLevelTxtColorLight
                    )

                    addThrowableLine(
                        builder = builderFinal,
                        line = line,
                        errorTextColor = logLevelTxtColorErrorLight,
                        linkTextColor = hyperlinkColor,
                    )
                }

            }

            // This mode returns exactly one element, however many throwable lines there are.
            finalList.add(builderFinal.toAnnotatedString())
        }
        else
        {
            // Breaking lines cases

            // No throwable to process?

            if (throwableTextFinal.isEmpty())
            {
                // With no throwable, the list holds just the main line, as in the unbroken case.
                val builderFinal = AnnotatedString.Builder()

                addLogPreamble(
                    builder = builderFinal,
                    dateFormatFinal = dateFormatFinal,
                    levelLetterFinal = levelLetterFinal,
                    logLevelBgColor = logLevelBgColor,
                    logLevelTxtColor = logLevelTxtColor,
                    txtColor = logLevelTxtColorLight,
                    msg = msg
                )

                finalList.add(builderFinal.toAnnotatedString())
            }
            else
            {
                val builderFinal = AnnotatedString.Builder()

                addLogPreamble(
                    builder = builderFinal,
                    dateFormatFinal = dateFormatFinal,
                    levelLetterFinal = levelLetterFinal,
                    logLevelBgColor = logLevelBgColor,
                    logLevelTxtColor = logLevelTxtColor,
                    txtColor = logLevelTxtColorLight,
                    msg = msg
                )

                // throwableLines.first() is always the empty string before the leading newline, so
                // this appends only a single space in the error colour.
                addThrowableLine(
                    builder = builderFinal,
                    line = throwableLines.first(),
                    errorTextColor = logLevelTxtColorErrorLight,
                    linkTextColor = hyperlinkColor,
                )

                finalList.add(builderFinal.toAnnotatedString())

                // Index 0 was used above; each later line becomes its own element, with date and
                // badge but no caller or message. With the three-element example, the list is
                // [main line, "Boom: at A.b(A.kt:10)" line, "at C.d(C.kt:5)" line].
                throwableLines.forEachIndexed { idx, line ->
                    if (idx > 0)
                    {
                        val builderFinal = AnnotatedString.Builder()

                        addLogPreamble(
                            builder = builderFinal,
                            dateFormatFinal = dateFormatFinal,
                            levelLetterFinal = levelLetterFinal,
                            logLevelBgColor = logLevelBgColor,
                            logLevelTxtColor = logLevelTxtColor,
                            txtColor = logLevelTxtColorLight
                        )

                        addThrowableLine(
                            builder = builderFinal,
                            line = line,
                            errorTextColor = logLevelTxtColorErrorLight,
                            linkTextColor = hyperlinkColor
                        )

                        finalList.add(builderFinal.toAnnotatedString())
                    }
                }
            }
        }

        return finalList
    }

    /**
     * Checks the same five fields a data class would, comparing throwable with ThrowablePersist's
     * own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LogEntryPersist) return false

        if (date != other.date) return false
        if (msg != other.msg) return false
        if (level != other.level) return false
        if (caller != other.caller) return false
        if (throwable != other.throwable) return false

        return true
    }

    /**
     * Combines the same fields as equals with multiplier 31 and uses 0 for a null throwable, so
     * equal entries get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = date.hashCode()
        result = 31 * result + msg.hashCode()
        result = 31 * result + level.hashCode()
        result = 31 * result + caller.hashCode()
        result = 31 * result + (throwable?.hashCode() ?: 0)
        return result
    }
}
