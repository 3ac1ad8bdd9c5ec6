/*
 * Signals an expired or rejected session, with "Session expired" as default message.
 */
package com.cytavia.store.services

class SessionUnauthorizedException(
    message: String = "Session expired",
    cause: Throwable? = null
) : Exception(message, cause)
