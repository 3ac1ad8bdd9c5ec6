/*
 * Holds the loaded terms and a loading flag, starting empty.
 */
package com.cytavia.store.view.model.terms

import com.cytavia.store.model.api.terms.TermsEntity

data class TermsUiState(
    val terms: TermsEntity = TermsEntity.empty(),
    val isLoading: Boolean = false
)
