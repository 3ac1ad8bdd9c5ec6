/*
 * Runs one authentication check when the view model is created and publishes the result as a
 * read-only StateFlow. Until that check returns, observers see the default not-ready state.
 */
package com.cytavia.store.view.model.session

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavia.store.services.SessionAuthService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SessionBootstrapVm(
    private val sessionAuthService: SessionAuthService
) : ViewModel() {

    private val _uiState = MutableStateFlow(SessionBootstrapUiState())
    val uiState: StateFlow<SessionBootstrapUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            // The returned flag goes straight into startAtHome. isReady becomes true only after
            // this suspend call completes.
            val startAtHome = sessionAuthService.ensureAuthenticated()
            _uiState.value = SessionBootstrapUiState(
                isReady = true,
                startAtHome = startAtHome
            )
        }
    }
}
