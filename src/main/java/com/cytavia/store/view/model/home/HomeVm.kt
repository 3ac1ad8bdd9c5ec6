/*
 * Holds the home screen state in a StateFlow that the init block, refresh and signOut all update
 * by copying the current value. On creation it reads the saved session to show the user's name
 * (the email when the name is blank), starts loading up to 50 apps, then runs the auto-update
 * coordinator. Each refresh replaces the app list on success or keeps the old list and records an
 * error message on failure.
 */
package com.cytavia.store.view.model.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavia.store.platform.InstalledPackageLookup
import com.cytavia.store.platform.StoreInstallRunner
import com.cytavia.store.services.DataStoreService
import com.cytavia.store.services.SessionAuthService
import com.cytavia.store.services.StoreApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class HomeVm(
    private val apiService: StoreApiService,
    private val dataStoreService: DataStoreService,
    private val sessionAuthService: SessionAuthService,
    private val packageLookup: InstalledPackageLookup,
    private val installRunner: StoreInstallRunner,
) : ViewModel() {

    /**
     * Starts in the loading state, so the first render shows a loader before init's fetch begins.
     */
    private val _uiState = MutableStateFlow(HomeUiState(isLoading = true))
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    private val autoUpdateCoordinator =
        AutoUpdateCoordinator(
            apiService,
            dataStoreService,
            packageLookup,
            installRunner,
        )

    init {
        viewModelScope.launch {
            val store = dataStoreService.getSessionStore()
            val data = store.load()
            _uiState.value =
                _uiState.value.copy(
                    userName = data.name.ifBlank { data.email },
                )
            // refresh launches its own coroutine and returns at once, so auto-update runs
            // alongside the app fetch rather than after it.
            refresh(isPull = false)
            // Auto-update failures must not affect the home screen.
            runCatching { autoUpdateCoordinator.runIfEnabled() }
        }
    }

    fun refresh(isPull: Boolean = true) {
        viewModelScope.launch {
            _uiState.value =
                _uiState.value.copy(
                    isLoading = !isPull && _uiState.value.apps.isEmpty(),
                    isRefreshing = isPull,
                    errorMessage = null,
                )
            try {
                val dto = apiService.listApps(limit = 50)
                _uiState.value =
                    _uiState.value.copy(
                        apps = dto.items,
                        isLoading = false,
                        isRefreshing = false,
                    )
            } catch (e: Throwable) {
                // apps is left unchanged here, so a failed refresh still shows the last loaded
                // list.
                _uiState.value =
                    _uiState.value.copy(
                        isLoading = false,
                        isRefreshing = false,
                        errorMessage = e.message ?: "Failed to load apps",
                    )
            }
        }
    }

    fun signOut(onSignedOut: () -> Unit) {
        viewModelScope.launch {
            // The local session is cleared even if the server sign-out fails.
            runCatching { apiService.signOut() }
            sessionAuthService.clearLocalSession()
            // Called only after the local session is cleared.
            onSignedOut()
        }
    }
}
