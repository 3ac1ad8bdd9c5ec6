package com.cytavia.store.view.model.signin

data class SignUpUiState(
    val name: String = "",
    val email: String = "",
    val password: String = "",
    val passwordVisible: Boolean = false,
    val termsAccepted: Boolean = false,
    val privacyAccepted: Boolean = false,
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    /** Set once the account exists and waits for its email to be verified. */
    val pendingVerificationEmail: String? = null,
)
