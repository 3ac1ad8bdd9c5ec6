/*
 * Holds the startup screen's state: whether startup has finished and where navigation begins.
 */
package com.cytavia.store.view.model.session

data class SessionBootstrapUiState(
    val isReady: Boolean = false,
    val startAtHome: Boolean = false
)
