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
