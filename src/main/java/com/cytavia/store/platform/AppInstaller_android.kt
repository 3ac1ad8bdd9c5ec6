/*
 * Supplies the Android implementation behind the AppInstaller contract.
 */
package com.cytavia.store.platform

fun createAppInstaller(): AppInstaller = AndroidAppInstaller()
