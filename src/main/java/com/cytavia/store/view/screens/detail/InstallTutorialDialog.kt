/*
 * Shows an alert dialog with installation instructions and a single acknowledgment button. When a
 * saved APK path is given, a formatted suffix naming it is placed into the body text. Tapping the
 * button and dismissing the dialog both call the same onDismiss callback.
 */
package com.cytavia.store.view.screens.detail

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cytavia.store.generated.resources.Res
import com.cytavia.store.generated.resources.install_tutorial_body
import com.cytavia.store.generated.resources.install_tutorial_file_suffix
import com.cytavia.store.generated.resources.ok
import com.cytavia.store.generated.resources.install_tutorial_title
import org.jetbrains.compose.resources.stringResource

@Composable
fun InstallTutorialDialog(
  apkPath: String?,
  onDismiss: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // A null or blank path gives an empty suffix, so the body placeholder is still filled and no
  // suffix text appears.
  val suffix =
    if (!apkPath.isNullOrBlank()) {
      stringResource(Res.string.install_tutorial_file_suffix, apkPath)
    } else {
      ""
    }
  // The dialog uses the theme's surface color as its container, and the body text uses
  // onSurfaceVariant.
  AlertDialog(
    onDismissRequest = onDismiss,
    title = { Text(stringResource(Res.string.install_tutorial_title)) },
    text = {
      Text(
        text = stringResource(Res.string.install_tutorial_body, suffix),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    },
    confirmButton = {
      TextButton(onClick = onDismiss) {
        Text(stringResource(Res.string.ok))
      }
    },
    containerColor = MaterialTheme.colorScheme.surface,
    modifier = modifier,
  )
}
