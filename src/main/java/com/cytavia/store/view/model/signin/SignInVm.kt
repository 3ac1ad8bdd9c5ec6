/*
 * Holds the sign-in form state and runs sign-in. Editing the email or password clears any error.
 * signIn validates the fields, calls the API, and passes the response and the typed password to
 * SessionAuthService. On success it runs the callback; on failure it stores a user-facing message
 * in the state.
 */
package com.cytavia.store.view.model.signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavia.store.model.api.auth.toAuthUserMessage
import com.cytavia.store.services.SessionAuthService
import com.cytavia.store.services.StoreApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * An immutable snapshot. Each change replaces it through copy, so collectors of uiState see a new
 * value.
 */
data class SignInUiState(
    val email: String = "",
    val password: String = "",
    val passwordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
)

class SignInVm(
    private val apiService: StoreApiService,
    private val sessionAuthService: SessionAuthService,
) : ViewModel() {
    /**
     * Only this class writes the state. The screen reads it through the read-only uiState.
     */
    private val _uiState = MutableStateFlow(SignInUiState())
    val uiState: StateFlow<SignInUiState> = _uiState.asStateFlow()

    fun onEmailChange(value: String) {
        _uiState.value = _uiState.value.copy(email = value, errorMessage = null)
    }

    fun onPasswordChange(value: String) {
        _uiState.value = _uiState.value.copy(password = value, errorMessage = null)
    }

    fun togglePasswordVisible() {
        _uiState.value = _uiState.value.copy(passwordVisible = !_uiState.value.passwordVisible)
    }

    /** Signs in, stores the session with its credentials, then calls [onSignedIn]. */
    fun signIn(onSignedIn: () -> Unit) {
        val state = _uiState.value
        // Checked on the raw fields, so whitespace-only input is rejected before any network call,
        // even while a request is running.
        if (state.email.isBlank() || state.password.isBlank()) {
            _uiState.value = state.copy(errorMessage = "Email and password are required")
            return
        }
        // Blocks a second submission while one is in flight, whatever the caller.
        if (state.isLoading) return
        viewModelScope.launch {
            _uiState.value = state.copy(isLoading = true, errorMessage = null)
            try {
                // Only the email is trimmed. The password is sent exactly as typed.
                val email = state.email.trim()
                val response = apiService.signIn(email, state.password)
                // The server's email wins when it is non-blank, else the trimmed typed one is
                // used. A missing name becomes empty, and the token stays null when the response
                // has no session.
                sessionAuthService.persistAuthenticatedSession(
                    email = response.user?.email?.takeIf(String::isNotBlank) ?: email,
                    password = state.password,
                    name = response.user?.name.orEmpty(),
                    sessionToken = response.session?.token,
                )
                // isLoading is cleared before onSignedIn runs.
                _uiState.value = _uiState.value.copy(isLoading = false)
                onSignedIn()
            } catch (e: Throwable) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.toAuthUserMessage("Sign-in failed"),
                )
            }
        }
    }
}
