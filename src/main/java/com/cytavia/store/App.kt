package com.cytavia.store

import androidx.compose.runtime.Composable
import org.koin.compose.KoinContext

@Composable
fun App() {
    // The provider wraps StoreApp so composables inside it resolve dependencies from the Koin
    // instance started in StoreApplication.
    KoinContext {
        StoreApp()
    }
}
