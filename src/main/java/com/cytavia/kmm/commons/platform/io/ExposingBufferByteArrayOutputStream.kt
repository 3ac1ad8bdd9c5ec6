/*
 * Exposes the parent's current buf array to code in this module without copying it. Only its first
 * size() bytes hold written data.
 */
package com.cytavia.kmm.commons.platform.io

internal class ExposingBufferByteArrayOutputStream(size: Int): ByteArrayOutputStream(size) {
    val buffer get() = buf
}
