/*
 * Operating systems and browser runtimes that DeviceInfo.osType can report.
 */
package com.cytavia.kmm.commons.platform.device.model

enum class OsType {
    ANDROID,
    IOS,
    MACOS,
    LINUX,
    WINDOWS,
    WASM_BROWSER,
    JS_BROWSER
}
