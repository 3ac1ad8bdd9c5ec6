/*
 * Renders the version info of the captured terms as one lazy-list item, at 12 sp in the given
 * primary color, without bold.
 */
package com.cytavia.store.view.screens.terms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.cytavia.store.model.api.terms.TermsEntity

/**
 * Instances act as a composable LazyItemScope lambda, so one can be used wherever such a lambda is
 * expected.
 */
internal class TermsVersionItem(
    internal val terms: TermsEntity,
    internal val textPrimary: Color
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        Text(
            text = terms.versionInfo,
            fontSize = 12.sp,
            color = textPrimary,
        )
    }
}
