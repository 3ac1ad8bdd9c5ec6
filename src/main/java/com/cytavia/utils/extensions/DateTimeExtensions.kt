package com.cytavia.utils.extensions

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format.DateTimeComponents
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.format as formatLocal
import kotlinx.datetime.toLocalDateTime as toLocalDateTimeInZone

/**
 * Converts a [Long] timestamp to a [LocalDateTime] instance.
 *
 * @param timeZone The [TimeZone] to interpret the timestamp. Defaults to the system's time zone.
 * @return The [LocalDateTime] representation of the timestamp.
 */
fun Long.toLocalDateTime(timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime {
    // The receiver is read as seconds since the epoch, not milliseconds; a millisecond value lands
    // far in the future.
    return Instant.fromEpochSeconds(this).toLocalDateTimeInZone(timeZone)
}

/**
 * Converts an [Instant] instance to a [LocalDateTime].
 *
 * @param timeZone The [TimeZone] to interpret the instant. Defaults to the system's time zone.
 * @return The [LocalDateTime] representation of the timestamp.
 */
fun Instant.toLocalDateTime(timeZone: TimeZone = TimeZone.currentSystemDefault()): LocalDateTime {
    return this.toLocalDateTimeInZone(timeZone)
}

/**
 * Parses a date string into an [Instant] instance.
 *
 * @param date The date string to parse.
 * @param unicodePattern The Unicode pattern to use for parsing.
 * @return The [Instant] representation of the parsed date.
 */
fun Instant.Companion.parseDate(date: String, unicodePattern: String): Instant {
    val format = DateTimeComponents.Format {
        byUnicodePattern(unicodePattern)
    }

    // The pattern must carry enough fields, including an offset, to fix a single instant, or
    // parsing throws.
    return this.parse(date, format)
}

/**
 * Formats a [LocalDateTime] instance into a string.
 *
 * @param unicodePattern The Unicode pattern to use for formatting.
 * @return The formatted date string.
 */
fun LocalDateTime.format(unicodePattern: String): String {
    val format = LocalDateTime.Format {
        byUnicodePattern(unicodePattern)
    }

    return this.formatLocal(format)
}

/**
 * Compares this [Long] timestamp with an [Instant].
 *
 * @param other The instant to compare with.
 * @param timeZone The [TimeZone] used to interpret the timestamps. Defaults to the system's time zone.
 * @return a negative integer, zero, or a positive integer as this timestamp is less than, equal to, or greater than the specified instant.
 */
fun Long.compareDate(other: Instant, timeZone: TimeZone = TimeZone.currentSystemDefault()): Int {
    // The instant's own seconds are compared: converting to local time and back in the same zone
    // can shift an instant that falls in an overlap.
    return this.compareDate(
        other = other.epochSeconds,
        timeZone = timeZone
    )
}

/**
 * Compares two [Long] timestamps.
 *
 * @param other The other timestamp to compare with.
 * @param timeZone The [TimeZone] used to interpret the timestamps. Defaults to the system's time zone.
 * @return a negative integer, zero, or a positive integer as this timestamp is less than, equal to, or greater than the specified timestamp.
 */
fun Long.compareDate(other: Long, timeZone: TimeZone = TimeZone.currentSystemDefault()): Int {
    // Both sides are seconds since the epoch, compared as they are: a round trip through local
    // time would fold the two instants of a fall-back hour into one.
    // Only -1, 0 or 1 is returned, never the difference itself.
    return when {
        this > other -> 1
        this < other -> -1
        else -> 0
    }
}
