/*
 * Renders the home screen from HomeVm's state. The top bar shows the title with the user's name
 * under it when known, and offers refresh, settings and sign-out. The body shows exactly one of
 * four views: a spinner, an error with a retry button, an empty note, or the app list. A thin
 * progress bar overlays the top of the body while a refresh runs, whichever view is shown.
 * Navigation is left to the callbacks; sign-out passes onSignOut to the view model.
 */
package com.cytavia.store.view.screens.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cytavia.store.view.components.FeaturedAppCard
import com.cytavia.store.view.model.home.HomeVm
import com.cytavia.store.view.theme.storeTopAppBarColors
import org.koin.compose.viewmodel.koinViewModel

/**
 * vm defaults to the Koin-provided HomeVm, so a caller can pass its own.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainShellScreen(
    onAppClick: (String) -> Unit,
    onSettingsClick: () -> Unit,
    onSignOut: () -> Unit,
    vm: HomeVm = koinViewModel(),
) {
    // Recomposes on every new HomeVm state.
    val uiState by vm.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Store")
                        // The name line is left out while the name is blank, so the title stays
                        // one line.
                        if (uiState.userName.isNotBlank()) {
                            Text(uiState.userName, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                },
                actions = {
                    IconButton(onClick = { vm.refresh() }) { Icon(Icons.Filled.Refresh, contentDescription = "Refresh") }
                    IconButton(onClick = onSettingsClick) { Icon(Icons.Filled.Settings, contentDescription = "Settings") }
                    TextButton(onClick = { vm.signOut(onSignOut) }) { Text("Sign out") }
                },
                colors = storeTopAppBarColors(),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Read into a local so the when branch can smart-cast it to non-null.
            val errorMessage = uiState.errorMessage
            // The branch order sets priority. Loading hides everything. An error shows only when
            // there is no list to fall back on. With apps loaded, an error falls through to the
            // list. For example, isLoading false, an error and three apps shows the list, not the
            // error.
            when {
                uiState.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                errorMessage != null && uiState.apps.isEmpty() -> Column(
                    modifier = Modifier.align(Alignment.Center),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(text = errorMessage, color = MaterialTheme.colorScheme.error)
                    // Retry calls refresh with isPull = false. The toolbar button calls refresh()
                    // with its default arguments.
                    TextButton(onClick = { vm.refresh(isPull = false) }) { Text("Retry") }
                }
                uiState.apps.isEmpty() -> Text(
                    text = "No apps yet",
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onBackground,
                )
                else -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Keyed by appId so rows keep their state when the list reloads. LazyColumn
                    // throws if two apps share an appId.
                    items(uiState.apps, key = { it.appId }) { app ->
                        FeaturedAppCard(app = app, onClick = { onAppClick(app.appId) })
                    }
                }
            }
            // Placed after the when inside the Box, so it draws on top of whichever body is shown.
            // isRefreshing is separate from isLoading, so both indicators can show at once.
            if (uiState.isRefreshing) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter))
            }
        }
    }
}
