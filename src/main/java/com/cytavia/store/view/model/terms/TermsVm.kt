/*
 * Loads terms-and-conditions or privacy-policy text by TermType into one StateFlow. It returns the
 * launched Job so a caller can join or cancel it.
 */
package com.cytavia.store.view.model.terms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.cytavia.store.model.term.TermType
import com.cytavia.store.services.StoreApiService

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class TermsVm(private val apiService: StoreApiService) : ViewModel() {
    private val _uiState = MutableStateFlow(TermsUiState())
    val uiState: StateFlow<TermsUiState> = _uiState.asStateFlow()

    fun requestTerms(termType: TermType): Job = viewModelScope.launch {
        // Only the flag changes here, so earlier terms stay visible during the request.
        _uiState.value = _uiState.value.copy(isLoading = true)
        try {
            val terms = when (termType) {
                TermType.TERMS_AND_CONDITIONS -> apiService.getTermsAndConditions()
                TermType.PRIVACY_POLICY -> apiService.getPrivacyPolicy()
            }
            _uiState.value = TermsUiState(terms = terms, isLoading = false)
        } catch (_: Throwable) {
            // Any failure rebuilds the state with empty terms. This discards earlier text and
            // exposes no error.
            _uiState.value = TermsUiState(isLoading = false)
        }
    }
}
