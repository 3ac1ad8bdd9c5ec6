/*
 * Starts the app's Compose UI: App opens a Koin context so StoreApp can inject DataStoreService,
 * whose settings flow picks the theme's colour mode before the navigation host is drawn.
 */
package com.cytavia.store

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import com.cytavia.store.model.datastore.settings.SettingsData
import com.cytavia.store.services.DataStoreService
import com.cytavia.store.view.navigation.AppNavHost
import com.cytavia.store.view.theme.StoreAppTheme
import org.koin.compose.KoinContext
import org.koin.compose.koinInject

@Composable
fun App() {
    KoinContext {
        StoreApp()
    }
}

/** The app's theme, with dynamic colour as stored in the settings where supported, around its graph. */
@Composable
fun StoreApp() {
    val dataStoreService = koinInject<DataStoreService>()
    // Until the store first emits, settings is SettingsData.empty(). Collection is keyed on
    // dataStoreService, so it restarts when that instance changes and stops when StoreApp leaves
    // composition.
    val settings by produceState(SettingsData.empty(), dataStoreService) {
        dataStoreService.getSettingsStore().flow().collect { value = it }
    }
    StoreAppTheme(dynamicColor = settings.useDynamicColor && isDynamicColorSupported()) {
        AppNavHost()
    }
}
