/*
 * Renders a fixed bold question as one lazy-list item, at 18 sp in the given primary color.
 */
package com.cytavia.store.view.screens.terms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Only the color is captured, because the question text does not depend on the terms.
 */
internal class TermsQuestionItem(
    internal val textPrimary: Color
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        Text(
            text = "Do you agree to these terms?",
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            color = textPrimary,
        )
    }
}
