/*
 * Broad device categories that DeviceInfo.deviceType can report.
 */
package com.cytavia.kmm.commons.platform.device.model

enum class DeviceType {
    MOBILE,
    DESKTOP,
    WEB,
}
