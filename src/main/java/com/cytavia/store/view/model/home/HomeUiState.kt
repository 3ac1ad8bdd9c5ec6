/*
 * Immutable state holding the app list, loading and refresh flags, optional error message and user
 * name.
 */
package com.cytavia.store.view.model.home

import com.cytavia.store.model.api.store.StoreAppDto

data class HomeUiState(
    val apps: List<StoreAppDto> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val userName: String = "",
)
