@file:JvmName("StoreInstallActionKt")

package com.cytavia.store.model.install

/**
 * Сравнивает версию из каталога [catalogVersionCode]/[catalogVersionName] с установленной.
 * Более новая установленная сборка или та же сборка с тем же именем версии считается актуальной.
 */
fun storeInstallAction(
    catalogVersionCode: Int,
    catalogVersionName: String,
    installed: InstalledPackageVersion?,
): StoreInstallAction =
    when {
        installed == null -> StoreInstallAction.INSTALL
        // A newer installed build counts as current even if its version name differs.
        installed.versionCode > catalogVersionCode -> StoreInstallAction.UP_TO_DATE
        // The same code with a different name gives UPDATE. For example, catalog 5 "1.2" against
        // installed 5 "1.2b".
        installed.versionCode == catalogVersionCode &&
            installed.versionName == catalogVersionName -> StoreInstallAction.UP_TO_DATE
        else -> StoreInstallAction.UPDATE
    }
