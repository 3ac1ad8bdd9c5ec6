/*
 * Renders the sign-up form from the state exposed by SignUpVm: every field value, flag and error
 * is read from one collected `uiState`, and every edit or tap goes back to the view model's
 * handlers. Reading a term leaves the screen through `onTermClick`. The user's decision returns as
 * the `agreement` parameter, which a LaunchedEffect passes to the view model. Once the state
 * carries a pending verification email, the whole form is replaced by a message and a single
 * button that calls `onBack`.
 */
package com.cytavia.store.view.screens.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cytavia.store.generated.resources.Res
import com.cytavia.store.generated.resources.back
import com.cytavia.store.model.term.TermAgreement
import com.cytavia.store.model.term.TermType
import com.cytavia.store.view.model.signin.SignUpVm
import com.cytavia.store.view.theme.storeTopAppBarColors
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * TopAppBar is an experimental Material3 API, so the opt-in is needed for this composable to
 * compile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignUpScreen(
    onBack: () -> Unit,
    onTermClick: (TermType) -> Unit,
    agreement: TermAgreement?,
    vm: SignUpVm = koinViewModel(),
) {
    // Each new state emitted by the view model recomposes the screen, and all the reads below come
    // from the same snapshot of that state.
    val uiState by vm.uiState.collectAsState()
    // An agreement handed back from the Terms screen is applied once per new value.
    LaunchedEffect(agreement) {
        // A null agreement means no decision has come back yet, so the view model is left alone.
        if (agreement != null) vm.setTermAgreement(agreement)
    }
    // The Scaffold's inner padding is applied before the scroll modifier so content starts below
    // the top bar, and the fixed 24 dp padding then insets the scrolled form itself.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Create account") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
                    }
                },
                colors = storeTopAppBarColors(),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Copying the property into a local val lets the null check smart-cast it, so the
            // message below can embed it as a non-null String.
            val pendingEmail = uiState.pendingVerificationEmail
            if (pendingEmail != null) {
                Text(
                    text = "Check $pendingEmail for a link to verify your account, then sign in.",
                    color = MaterialTheme.colorScheme.onBackground,
                )
                Button(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back to sign in") }
                // Returning from the Column lambda stops composition here, so none of the form
                // controls appear while verification is pending; without it the message and the
                // full form would be drawn together.
                return@Column
            }
            // Each field shows the value held in `uiState` and sends edits to the view model, so
            // the view model owns the form's contents.
            FormField("Name", uiState.name, vm::onNameChange)
            FormField("Email", uiState.email, vm::onEmailChange)
            // Whether the password is shown is also state-driven: the toggle calls the view model,
            // and the field re-renders from `passwordVisible`.
            PasswordField(uiState.password, vm::onPasswordChange, uiState.passwordVisible, vm::togglePasswordVisible)
            // These rows only display acceptance; the accepted flags change only through the
            // agreement returned from the terms screen and the LaunchedEffect above.
            TermRow("Terms and Conditions", uiState.termsAccepted) { onTermClick(TermType.TERMS_AND_CONDITIONS) }
            TermRow("Privacy Policy", uiState.privacyAccepted) { onTermClick(TermType.PRIVACY_POLICY) }
            // Nothing is drawn when there is no error message, so the layout has no empty gap.
            uiState.errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
            // The button is disabled while loading, so repeated taps cannot call `signUp` again
            // before the running request ends.
            Button(
                onClick = vm::signUp,
                enabled = !uiState.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // While loading, the spinner replaces the label inside the same full-width button.
                if (uiState.isLoading) CircularProgressIndicator() else Text("Sign up")
            }
        }
    }
}

/** A document's acceptance state, with a button that opens it to read and decide. */
@Composable
private fun TermRow(title: String, accepted: Boolean, onOpen: () -> Unit) {
    // The row fills the width and the text takes weight 1f, which pushes the Read button to the
    // far end of the row.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // Accepted terms use the primary color and unaccepted ones the plain background text
        // color, so the state is shown by both the wording and the color.
        Text(
            text = if (accepted) "$title: accepted" else "$title: not accepted",
            color = if (accepted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onBackground,
            modifier = Modifier.weight(1f),
        )
        // The button label reuses the title, for example "Read Privacy Policy".
        TextButton(onClick = onOpen) { Text("Read $title") }
    }
}
