/*
 * Android answers to questions the shared code asks: the platform name, whether dynamic colour
 * exists (API 31, Android 12, or later), and the debug server's base URL. That URL depends on an
 * emulator check over Build fields.
 */
package com.cytavia.store

import android.os.Build

fun storePlatform(): String = "android"

fun isDynamicColorSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

fun debugApiBaseUrl(): String {
    // The emulator reaches the host machine through 10.0.2.2
    val host = if (isEmulator()) "10.0.2.2" else BuildConfig.DEBUG_API_HOST
    return "http://$host:3001"
}

/**
 * True as soon as any one fingerprint, model, manufacturer, hardware or product test matches;
 * every test after the two fingerprint ones ignores case.
 */
private fun isEmulator(): Boolean =
    Build.FINGERPRINT.startsWith("generic") ||
        Build.FINGERPRINT.startsWith("unknown") ||
        Build.MODEL.contains("google_sdk", ignoreCase = true) ||
        Build.MODEL.contains("Emulator", ignoreCase = true) ||
        Build.MODEL.contains("Android SDK built for", ignoreCase = true) ||
        Build.MANUFACTURER.contains("Genymotion", ignoreCase = true) ||
        Build.HARDWARE.contains("goldfish", ignoreCase = true) ||
        Build.HARDWARE.contains("ranchu", ignoreCase = true) ||
        Build.PRODUCT.contains("sdk", ignoreCase = true) ||
        Build.PRODUCT.contains("emulator", ignoreCase = true) ||
        Build.PRODUCT.contains("google_sdk", ignoreCase = true)
