/*
 * Reports fixed device facts for this build: it always answers a mobile device running Android,
 * and lists a single root named by the platform file separator.
 */
package com.cytavia.kmm.commons.platform.device

import com.cytavia.kmm.commons.platform.device.model.DeviceType
import com.cytavia.kmm.commons.platform.device.model.OsType
import com.cytavia.kmm.commons.platform.file.File

class DeviceInfo {
    fun deviceType(): DeviceType {
        return DeviceType.MOBILE
    }

    fun osType(): OsType {
        return OsType.ANDROID
    }

    suspend fun listDriverLetters(): List<String> {
        return listOf(File.separatorChar().toString())
    }
}
