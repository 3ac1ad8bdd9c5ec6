/*
 * Create a focus requester, boolean states and an interaction source once and keep them across
 * recompositions.
 */
package com.cytavia.kmm.commons.compose

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

@Composable
fun rememberFocusRequester() = remember {
    FocusRequester()
}

@Composable
fun rememberFocusState(): MutableState<Boolean> = remember {
    mutableStateOf(false)
}

@Composable
fun rememberPassVisibility(visible: Boolean = false): MutableState<Boolean> = remember {
    mutableStateOf(visible)
}

@Composable
fun rememberMutableInteractionSource() = remember {
    MutableInteractionSource()
}
