package com.cytavia.store.platform

/**
 * Android actual of the factory; each call builds a new installer.
 */
actual fun createAppInstaller(): AppInstaller = AndroidAppInstaller()
