/*
 * Keeps the sign-up form in one StateFlow. Each field handler copies the state with the new value
 * and clears any error, and signUp checks the form before calling the API in viewModelScope.
 * Success stores the email awaiting verification, after which signUp does nothing; a failure
 * stores a user message so the user can retry.
 */
package com.cytavia.store.view.model.signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cytavia.store.model.api.auth.toAuthUserMessage
import com.cytavia.store.model.term.TermAgreement
import com.cytavia.store.model.term.TermType
import com.cytavia.store.services.StoreApiService

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SignUpVm(private val apiService: StoreApiService) : ViewModel() {
    private val _uiState = MutableStateFlow(SignUpUiState())
    val uiState: StateFlow<SignUpUiState> = _uiState.asStateFlow()

    /**
     * Clearing errorMessage on each edit hides a stale validation or server error as soon as input
     * changes.
     */
    fun onNameChange(value: String) {
        _uiState.value = _uiState.value.copy(name = value, errorMessage = null)
    }

    fun onEmailChange(value: String) {
        _uiState.value = _uiState.value.copy(email = value, errorMessage = null)
    }

    fun onPasswordChange(value: String) {
        _uiState.value = _uiState.value.copy(password = value, errorMessage = null)
    }

    fun togglePasswordVisible() {
        _uiState.value =
            _uiState.value.copy(passwordVisible = !_uiState.value.passwordVisible)
    }

    /**
     * Routes the accepted flag to the field for the agreement's type and clears any error.
     */
    fun setTermAgreement(agreement: TermAgreement) {
        val accepted = agreement.accepted
        when (agreement.type()) {
            TermType.TERMS_AND_CONDITIONS -> {
                _uiState.value =
                    _uiState.value.copy(termsAccepted = accepted, errorMessage = null)
            }

            TermType.PRIVACY_POLICY -> {
                _uiState.value =
                    _uiState.value.copy(privacyAccepted = accepted, errorMessage = null)
            }
        }
    }

    fun signUp() {
        val state = _uiState.value
        // Checks stop at the first failure, so only one message shows: blank fields first, then
        // terms, then privacy. A name of only spaces counts as blank.
        if (state.name.isBlank() || state.email.isBlank() || state.password.isBlank()) {
            _uiState.value =
                state.copy(errorMessage = "Name, email, and password are required")
            return
        }
        if (!state.termsAccepted) {
            _uiState.value =
                state.copy(errorMessage = "Accept the terms and conditions to continue")
            return
        }
        if (!state.privacyAccepted) {
            _uiState.value =
                state.copy(errorMessage = "Accept the privacy policy to continue")
            return
        }
        // These guards run after validation, so they never start a second request while one is
        // loading or after a success.
        if (state.isLoading) return
        val pendingVerificationEmail = state.pendingVerificationEmail
        if (pendingVerificationEmail != null && pendingVerificationEmail.isNotBlank()) {
            return
        }
        viewModelScope.launch {
            // Sets loading on the snapshot read on entry, and the request below uses that
            // snapshot's values.
            _uiState.value = state.copy(isLoading = true, errorMessage = null)
            try {
                val normalizedEmail = state.email.trim()
                val normalizedName = state.name.trim()
                val response = apiService
                    .signUp(normalizedEmail, state.password, normalizedName)
                val resolvedEmail = response.user?.email
                    ?.takeIf(String::isNotBlank)
                    ?: normalizedEmail
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    pendingVerificationEmail = resolvedEmail
                )
            } catch (e: Throwable) {
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = e.toAuthUserMessage("Sign-up failed")
                )
            }
        }
    }
}
