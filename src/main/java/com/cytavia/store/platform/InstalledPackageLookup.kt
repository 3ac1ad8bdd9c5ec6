/*
 * Contract for looking up an app's installed version, or null when none is reported.
 */
package com.cytavia.store.platform

import com.cytavia.store.model.install.InstalledPackageVersion

interface InstalledPackageLookup {
    fun installedVersion(appId: String): InstalledPackageVersion?
}
