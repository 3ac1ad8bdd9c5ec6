/*
 * Renders the terms title as one lazy-list item, bold at 24 sp in the given primary color, the
 * largest of these text items.
 */
package com.cytavia.store.view.screens.terms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.cytavia.store.model.api.terms.TermsEntity

/**
 * Captures the terms and color so an instance can serve as a composable LazyItemScope lambda.
 */
internal class TermsTitleItem(
    internal val terms: TermsEntity,
    internal val textPrimary: Color
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        Text(
            text = terms.title,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            color = textPrimary,
        )
    }
}
