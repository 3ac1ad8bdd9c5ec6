/*
 * Android factory that builds a fresh DeviceInfo on every call.
 */
@file:JvmName("DeviceInfo_androidKt")

package com.cytavia.kmm.commons.platform.device

fun getDeviceInfo(): DeviceInfo {
    return DeviceInfo()
}
