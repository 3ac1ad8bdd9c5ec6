/*
 * Looks up the installed version of a package by id, returning null for a blank id or a package
 * the PackageManager cannot find.
 */
package com.cytavia.store.platform

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import com.cytavia.store.StoreApplication
import com.cytavia.store.model.install.InstalledPackageVersion

class AndroidInstalledPackageLookup : InstalledPackageLookup {
    override fun installedVersion(appId: String): InstalledPackageVersion? {
        if (appId.isBlank()) return null

        val packageManager = StoreApplication.context.packageManager
        val packageInfo: PackageInfo = try {
            // API 33 added the PackageInfoFlags overload; earlier versions use the deprecated
            // int-flags call, both with no extra flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    appId,
                    PackageManager.PackageInfoFlags.of(0),
                )
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(appId, 0)
            }
        } catch (_: PackageManager.NameNotFoundException) {
            return null
        }

        // The long version code is narrowed to Int, and a null versionName becomes an empty
        // string.
        return InstalledPackageVersion(
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo).toInt(),
            versionName = packageInfo.versionName.orEmpty(),
        )
    }
}
