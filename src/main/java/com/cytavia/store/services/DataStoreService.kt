/*
 * Creates the session, settings and installed-apps stores on first request and returns the same
 * instance on every later call. One mutex guards all three fields, so two racing coroutines cannot
 * both call getInstance. It also means creating one store holds up requests for the others.
 */
package com.cytavia.store.services

import com.cytavia.store.model.datastore.installed.InstalledAppsStore
import com.cytavia.store.model.datastore.session.SessionStore
import com.cytavia.store.model.datastore.settings.SettingsStore
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Hands out the local stores, each created once: DataStore refuses two live instances on one file.
 */
class DataStoreService {
    /**
     * kotlinx Mutex is not reentrant, so nothing run inside these locked blocks may call another
     * getter of this service.
     */
    private val mutex = Mutex()
    private var sessionStore: SessionStore? = null
    private var settingsStore: SettingsStore? = null
    private var installedAppsStore: InstalledAppsStore? = null

    /**
     * When two callers race, the first creates and caches the store, and the second finds the
     * field set and gets the same object.
     */
    suspend fun getSessionStore(): SessionStore = mutex.withLock {
        sessionStore ?: SessionStore.getInstance().also { sessionStore = it }
    }

    suspend fun getSettingsStore(): SettingsStore = mutex.withLock {
        settingsStore ?: SettingsStore.getInstance().also { settingsStore = it }
    }

    suspend fun getInstalledAppsStore(): InstalledAppsStore = mutex.withLock {
        installedAppsStore ?: InstalledAppsStore.getInstance().also { installedAppsStore = it }
    }
}
