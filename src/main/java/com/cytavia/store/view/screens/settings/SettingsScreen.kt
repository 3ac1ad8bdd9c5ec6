/*
 * Shows two switches bound to SettingsVm: automatic app updates and dynamic colour. Each toggle
 * goes straight to the view model's setter. The switch position comes back only through uiState,
 * so the screen shows whatever the view model holds. Dynamic colour is disabled and relabelled
 * when the state says the platform does not support it.
 */
package com.cytavia.store.view.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cytavia.store.generated.resources.Res
import com.cytavia.store.generated.resources.back
import com.cytavia.store.view.model.settings.SettingsVm
import com.cytavia.store.view.theme.storeTopAppBarColors
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel

/**
 * vm defaults to the Koin-provided SettingsVm. Leaving the screen is handled by onBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    vm: SettingsVm = koinViewModel(),
) {
    // Recomposes whenever SettingsVm publishes new settings.
    val uiState by vm.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The description comes from the shared Compose resources, so screen
                        // readers announce the translated label.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(Res.string.back))
                    }
                },
                colors = storeTopAppBarColors(),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
            // Always enabled, unlike the dynamic colour row.
            SettingRow("Update apps automatically", uiState.autoUpdateApps, true, vm::setAutoUpdateApps)
            // When the platform lacks dynamic colour, the switch still shows the stored value but
            // cannot be changed.
            SettingRow(
                title = if (uiState.isDynamicColorSupported) "Dynamic colour" else "Dynamic colour (not supported here)",
                checked = uiState.useDynamicColor,
                enabled = uiState.isDynamicColorSupported,
                onCheckedChange = vm::setUseDynamicColor,
            )
        }
    }
}

/**
 * Stateless. The switch shows checked as given and reports taps through onCheckedChange without
 * flipping itself.
 */
@Composable
private fun SettingRow(title: String, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the title the remaining width, so a long title wraps and the switch
        // stays at the end.
        Text(text = title, modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onBackground)
        // With enabled false, taps are ignored and the switch is drawn dimmed.
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}
