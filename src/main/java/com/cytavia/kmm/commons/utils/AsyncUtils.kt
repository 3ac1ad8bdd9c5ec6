/*
 * Polls condition with coroutine delays until it holds or timeout milliseconds pass; NO_TIMEOUT
 * waits with no deadline.
 */
package com.cytavia.kmm.commons.utils

import kotlinx.coroutines.delay

object AsyncUtils {

    const val NO_TIMEOUT: Long = -1

    suspend fun waitUntil(timeout: Long, testConditionDelay: Long = 50, condition: () -> Boolean) {
        val endTime = System.currentTimeMillis() + timeout
        // The condition is tested first, so it runs at least once even with a zero timeout.
        while (!condition() && (timeout == NO_TIMEOUT || System.currentTimeMillis() < endTime)) {
            delay(testConditionDelay)
        }
    }
}
