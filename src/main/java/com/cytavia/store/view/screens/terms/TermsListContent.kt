package com.cytavia.store.view.screens.terms

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import com.cytavia.store.model.api.terms.TermsEntity
import com.cytavia.store.model.term.TermAgreement
import com.cytavia.store.model.term.TermType

/** Content of the terms document list, bound to the captured terms, colors and callback. */
class TermsListContent(
    val terms: TermsEntity,
    val textPrimary: Color,
    val textSecondary: Color,
    val onAgreement: (TermAgreement) -> Unit,
    val termType: TermType) : (LazyListScope) -> Unit {

    /**
     * Forwards the scope last, after the captured values, so the item list is built fresh from the
     * same terms, colors and callback each time this content runs.
     */
    override fun invoke(scope: LazyListScope) {
        addTermItems(terms, textPrimary, textSecondary, onAgreement, termType, scope)
    }
}
