/*
 * Lets one screen hand a TermAgreement back to the screen beneath it. The sender writes the
 * agreement as JSON into the previous back-stack entry's saved state. The receiver reads that
 * value when its entry resumes, removes it and holds the decoded agreement in Compose state. The
 * result must be set before navigating back, because it targets whatever entry is previous at the
 * moment of the call.
 */
package com.cytavia.store.view.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.cytavia.store.model.term.TermAgreement
import com.cytavia.store.utils.JsonUtils

private const val TERM_AGREEMENT_RESULT_KEY = "termAgreementResult"

fun NavController.setTermAgreementResult(agreement: TermAgreement) {
    // With no previous entry, the safe calls skip the write and the result is dropped.
    previousBackStackEntry?.savedStateHandle?.set(
        TERM_AGREEMENT_RESULT_KEY,
        JsonUtils.jsonSerializer.encodeToString(TermAgreement.serializer(), agreement),
    )
}

/**
 * Consumes [TermAgreement] set via [NavController.setTermAgreementResult] on resume and stores it
 * in a remembered state.
 */
@Composable
fun NavBackStackEntry.rememberTermAgreementResult(): TermAgreement? {
    val state = remember { mutableStateOf<TermAgreement?>(null) }
    // Keyed on this entry. Adding the observer replays events up to the current state, so an entry
    // that is already resumed reads the result at once.
    DisposableEffect(this) {
        val observer = LifecycleEventObserver { _, event ->
            if (event != Lifecycle.Event.ON_RESUME) return@LifecycleEventObserver
            val handle = savedStateHandle
            val json = handle.get<String>(TERM_AGREEMENT_RESULT_KEY)
            if (json.isNullOrBlank()) return@LifecycleEventObserver
            // Removing the key stops a later resume from decoding it again. The state keeps the
            // last decoded value.
            handle.remove<String>(TERM_AGREEMENT_RESULT_KEY)
            state.value = JsonUtils.jsonSerializer.decodeFromString(TermAgreement.serializer(), json)
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }
    return state.value
}
