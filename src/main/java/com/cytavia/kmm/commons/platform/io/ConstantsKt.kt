/*
 * Sets the default buffer size to 1024 * 30, that is 30720 bytes.
 */
@file:JvmName("ConstantsKt")

package com.cytavia.kmm.commons.platform.io

public const val DEFAULT_BUFFER_SIZE: Int = 1024 * 30
