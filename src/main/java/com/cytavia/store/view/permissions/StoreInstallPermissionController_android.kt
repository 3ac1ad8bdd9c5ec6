/*
 * Walks the permission steps an install needs, then runs the install block. ensureThenStart stores
 * the block in a remembered PendingInstallStart. It then asks for notification permission on
 * Android 13 and later, then write-storage permission below Android 10. Last, if the app may not
 * install packages, it opens the unknown-sources settings screen. Each launcher's callback starts
 * the next step, and the granted flag of each request is not read, so the chain goes on either
 * way.
 */
package com.cytavia.store.view.permissions

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

@Composable
fun rememberStoreInstallPermissionController(): StoreInstallPermissionController {
    val context = LocalContext.current
    val pendingInstallStart = remember { PendingInstallStart() }

    val installPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) {
        // Read and clear before invoking so the block runs at most once. This runs whatever the
        // user chose in settings.
        val start = pendingInstallStart.start
        pendingInstallStart.start = null
        start?.invoke()
    }

    val storagePermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        // After storage, the only step left is the install-sources check.
        continueAfterRuntimePermissions(context, pendingInstallStart, installPermissionLauncher::launch)
    }

    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) {
        // After the notification step, storage is still asked for on devices below Android 10.
        if (needsWriteStorage(context)) {
            storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return@rememberLauncherForActivityResult
        }
        continueAfterRuntimePermissions(context, pendingInstallStart, installPermissionLauncher::launch)
    }

    // Rebuilt when the context or a launcher changes. The same PendingInstallStart is shared
    // throughout.
    return remember(
        context,
        notificationPermissionLauncher,
        storagePermissionLauncher,
        installPermissionLauncher,
    ) {
        // Replaces any earlier pending block, so only the latest request runs.
        StoreInstallPermissionController { start ->
            pendingInstallStart.start = start
            // On API 33 with notifications granted, API 33 is at least Q, so storage is skipped
            // and this goes to else.
            when {
                needsNotificationPermission(context) ->
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)

                needsWriteStorage(context) ->
                    storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                else -> continueAfterRuntimePermissions(context, pendingInstallStart, installPermissionLauncher::launch)
            }
        }
    }
}

private fun continueAfterRuntimePermissions(
    context: Context,
    pendingInstallStart: PendingInstallStart,
    openInstallSettings: (Intent) -> Unit,
) {
    // The block stays pending until the settings activity returns to installPermissionLauncher's
    // callback.
    if (!canRequestPackageInstalls(context)) {
        openInstallSettings(
            Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                data = Uri.parse("package:${context.packageName}")
            },
        )
        return
    }

    val start = pendingInstallStart.start
    pendingInstallStart.start = null
    start?.invoke()
}

private fun needsNotificationPermission(context: Context): Boolean {
    // Below API 33, notifications need no runtime grant.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false
    return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
        PackageManager.PERMISSION_GRANTED
}

private fun needsWriteStorage(context: Context): Boolean {
    // From API 29, write-storage is never requested.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return false
    return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
        PackageManager.PERMISSION_GRANTED
}

private fun canRequestPackageInstalls(context: Context): Boolean {
    // Below API 26 there is no per-app install allowance, so this always returns true.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return true
    return context.packageManager.canRequestPackageInstalls()
}
