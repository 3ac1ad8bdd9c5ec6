/*
 * Converts between strings or byte arrays and Base64 text, using either the standard or the
 * URL-safe alphabet. Decoding turns the Base64 characters into raw bytes and reads those bytes as
 * UTF-8 text.
 */
package com.cytavia.kmm.commons.extensions

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

@OptIn(ExperimentalEncodingApi::class)
internal fun ByteArray.base64Encode() = Base64.Default.encode(this)
@OptIn(ExperimentalEncodingApi::class)
internal fun ByteArray.base64Decode() = Base64.Default.decode(this).decodeToString()
fun String.base64Encode() = this.encodeToByteArray().base64Encode()
/**
 * The receiver must already be Base64 text; invalid input makes the library decoder throw
 * IllegalArgumentException.
 */
fun String.base64Decode() =  this.encodeToByteArray().base64Decode()

@OptIn(ExperimentalEncodingApi::class)
fun ByteArray.urlSafeBase64Encode() = Base64.Default.UrlSafe.encode(this)
@OptIn(ExperimentalEncodingApi::class)
fun ByteArray.urlSafeBase64Decode() = Base64.Default.UrlSafe.decode(this).decodeToString()
fun String.urlSafeBase64Encode() = this.encodeToByteArray().urlSafeBase64Encode()
fun String.urlSafeBase64Decode() =  this.encodeToByteArray().urlSafeBase64Decode()
