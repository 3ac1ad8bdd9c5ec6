/*
 * Renders the sign-in form from SignInVm's state: email, password with a show or hide toggle, an
 * error line, a submit button and a link to sign-up. Each field edit goes to the view model, and
 * the fields show the values it stores back. Submitting hands onSignIn to signIn, which runs it
 * only after a successful sign-in. FormField and PasswordField are stateless and shared with the
 * sign-up form.
 */
package com.cytavia.store.view.screens.signin

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.cytavia.store.view.model.signin.SignInVm
import com.cytavia.store.view.theme.storeTopAppBarColors
import org.koin.compose.viewmodel.koinViewModel

/**
 * vm defaults to the Koin-provided SignInVm. Both navigation targets are callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SignInScreen(
    onSignUp: () -> Unit,
    onSignIn: () -> Unit,
    vm: SignInVm = koinViewModel(),
) {
    // Recomposes on every state change, including each keystroke, since the fields' values live in
    // the view model.
    val uiState by vm.uiState.collectAsState()
    Scaffold(
        topBar = { TopAppBar(title = { Text("Sign in") }, colors = storeTopAppBarColors()) },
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
            // The field shows uiState.email, so text appears only after onEmailChange stores it.
            FormField("Email", uiState.email, vm::onEmailChange)
            // The visibility flag lives in the view model state, not in the field, so it survives
            // recomposition and configuration changes.
            PasswordField(uiState.password, vm::onPasswordChange, uiState.passwordVisible, vm::togglePasswordVisible)
            // Shown only while errorMessage is set. Editing either field clears it.
            uiState.errorMessage?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
            // Disabled while loading, and signIn also returns early then.
            Button(
                onClick = { vm.signIn(onSignIn) },
                enabled = !uiState.isLoading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The spinner replaces the label inside the button, so the button stays in place
                // while the request runs.
                if (uiState.isLoading) CircularProgressIndicator() else Text("Sign in")
            }
            // Navigates to sign-up without touching the view model, so the typed email is not
            // carried over.
            TextButton(onClick = onSignUp, modifier = Modifier.fillMaxWidth()) {
                Text("Create an account")
            }
        }
    }
}

/** A one-line field of the sign-in and sign-up forms. */
@Composable
internal fun FormField(label: String, value: String, onValueChange: (String) -> Unit) {
    // singleLine keeps the field to one line and stops Enter from adding a newline.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
}

/** The password field of the sign-in and sign-up forms, with a button that shows or hides it. */
@Composable
internal fun PasswordField(value: String, onValueChange: (String) -> Unit, visible: Boolean, onToggleVisible: () -> Unit) {
    // The mask changes only what is drawn. value and onValueChange still carry the real text, and
    // the toggle label reads Hide while the password is visible.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text("Password") },
        singleLine = true,
        visualTransformation = if (visible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            TextButton(onClick = onToggleVisible) { Text(if (visible) "Hide" else "Show") }
        },
        modifier = Modifier.fillMaxWidth(),
    )
}
