package com.cytavia.store.view.screens.terms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cytavia.store.model.api.terms.TermsEntity
import com.cytavia.store.model.term.TermAgreement
import com.cytavia.store.model.term.TermType

/**
 * Disagree and Agree buttons; each reports the captured terms and term type with the matching
 * accepted flag.
 */
internal class TermsAgreementButtons(
    internal val onAgreement: (TermAgreement) -> Unit,
    internal val terms: TermsEntity,
    internal val termType: TermType
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        // The full width makes the two equal weights split the row evenly around the spacer.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Disagree sends accepted = false and uses the error container colors so it reads as the
            // refusing choice.
            Button(
                onClick = { onAgreement(TermAgreement(terms, termType, accepted = false)) },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
            ) {
                Text("Disagree")
            }

            // The fixed 16 dp gap comes out of the width before the weights share the rest.
            Spacer(modifier = Modifier.width(16.dp))

            // Agree sends accepted = true with the default button colors, at the same 48 dp height
            // as Disagree.
            Button(
                onClick = { onAgreement(TermAgreement(terms, termType, accepted = true)) },
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp),
            ) {
                Text("Agree")
            }
        }
    }
}
