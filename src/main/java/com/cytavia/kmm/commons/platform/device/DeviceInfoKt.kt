/*
 * Keeps one DeviceInfo from getDeviceInfo across recompositions of the calling composable.
 */
@file:JvmName("DeviceInfoKt")

package com.cytavia.kmm.commons.platform.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberDeviceInfo(): DeviceInfo {
	return remember {
		getDeviceInfo()
	}
}
