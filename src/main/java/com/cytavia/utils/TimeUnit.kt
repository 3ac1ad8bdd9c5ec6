package com.cytavia.utils

/**
 * One-nanosecond time unit.
 */
private const val NANO_SCALE: Long = 1

/**
 * One-microsecond time unit.
 */
private const val MICRO_SCALE: Long = 1000

/**
 * One-millisecond time unit.
 */
private const val MILLI_SCALE: Long = 1000L * 1000

/**
 * One-second time unit.
 */
private const val SECOND_SCALE: Long = 1000L * 1000 * 1000

/**
 * One-minute time unit.
 */
private const val MINUTE_SCALE: Long = 1000L * 1000 * 1000 * 60

/**
 * One-hour time unit.
 */
private const val HOUR_SCALE: Long = 1000L * 1000 * 1000 * 60 * 60

/**
 * One-day time unit.
 */
private const val DAY_SCALE: Long = 1000L * 1000 * 1000 * 60 * 60 * 24

/**
 * A unit of time with conversions between units, truncating like java.util.concurrent.TimeUnit.
 */
enum class TimeUnit(private val scale: Long) {
    NANOSECONDS(NANO_SCALE),
    MICROSECONDS(MICRO_SCALE),
    MILLISECONDS(MILLI_SCALE),
    SECONDS(SECOND_SCALE),
    MINUTES(MINUTE_SCALE),
    HOURS(HOUR_SCALE),
    DAYS(DAY_SCALE);

    fun toNanos(duration: Long): Long = convert(duration, NANOSECONDS)

    fun toMicros(duration: Long): Long = convert(duration, MICROSECONDS)

    fun toMillis(duration: Long): Long = convert(duration, MILLISECONDS)

    fun toSeconds(duration: Long): Long = convert(duration, SECONDS)

    fun toMinutes(duration: Long): Long = convert(duration, MINUTES)

    fun toHours(duration: Long): Long = convert(duration, HOURS)

    fun toDays(duration: Long): Long = convert(duration, DAYS)

    /** Converts [duration] of this unit into [target], saturating at Long's bounds. */
    private fun convert(duration: Long, target: TimeUnit): Long = when {
        scale == target.scale -> duration
        scale > target.scale -> {
            val ratio = scale / target.scale
            val max = Long.MAX_VALUE / ratio
            when {
                duration > max -> Long.MAX_VALUE
                duration < -max -> Long.MIN_VALUE
                else -> duration * ratio
            }
        }
        else -> duration / (target.scale / scale)
    }
}
