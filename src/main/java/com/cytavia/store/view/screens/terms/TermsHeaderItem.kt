/*
 * Renders the header text of the captured terms as one lazy-list item, at 14 sp in the given
 * primary color.
 */
package com.cytavia.store.view.screens.terms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.cytavia.store.model.api.terms.TermsEntity

/**
 * Holds the terms and color so an instance can be passed wherever a composable LazyItemScope
 * lambda is expected.
 */
internal class TermsHeaderItem(
    internal val terms: TermsEntity,
    internal val textPrimary: Color
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        Text(
            text = terms.header,
            fontSize = 14.sp,
            color = textPrimary,
        )
    }
}
