/*
 * Turns auth failures into text for the user. toAuthUserMessage decodes a failed response body
 * into an AuthErrorDto where it can. authErrorUserMessage then picks the text, folding every
 * unverified-email case into one fixed message.
 */
package com.cytavia.store.model.api.auth

import com.cytavia.store.utils.JsonUtils
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.statement.bodyAsText

private const val EMAIL_NOT_VERIFIED_CODE = "EMAIL_NOT_VERIFIED"

private const val UNVERIFIED_EMAIL_MESSAGE =
    "Verify your email before signing in. Check your inbox for the confirmation link."

fun authErrorUserMessage(
    error: AuthErrorDto?,
    fallback: String,
): String {
    val code = error?.code.orEmpty()
    val message = error?.message.orEmpty()
    // A code match wins. Failing that, an English or Portuguese not-verified phrase anywhere in
    // the message, in any case, gives the same result.
    if (code == EMAIL_NOT_VERIFIED_CODE) return UNVERIFIED_EMAIL_MESSAGE
    if (message.contains("not verified", ignoreCase = true)) return UNVERIFIED_EMAIL_MESSAGE
    if (message.contains("não verificado", ignoreCase = true)) return UNVERIFIED_EMAIL_MESSAGE
    // A null error or a blank message yields the fallback.
    return message.ifBlank { fallback }
}

// Reads the error body of a failed request as an AuthErrorDto; otherwise uses the exception message or the fallback.
suspend fun Throwable.toAuthUserMessage(fallback: String): String {
    val responseBody =
        when (val ex = this) {
            is ClientRequestException -> {
                // A failed body read becomes an empty string, so the exception message is used
                // instead.
                ex.response?.let { runCatching { it.bodyAsText() }.getOrDefault("") }.orEmpty()
            }

            else -> ""
        }
    val error =
        if (responseBody.isBlank()) {
            null
        } else {
            runCatching {
                JsonUtils.jsonSerializer.decodeFromString(
                    AuthErrorDto.serializer(),
                    responseBody,
                )
            }.getOrNull()
        }
    // Undecodable JSON also leaves error null. The exception message then serves as fallback
    // unless it is blank.
    return authErrorUserMessage(error, message?.takeIf { it.isNotBlank() } ?: fallback)
}
