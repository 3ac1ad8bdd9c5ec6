/*
 * Renders the detail page for one store app. AppDetailScreen gets an AppDetailVm built with appId
 * as its Koin parameter, collects its uiState, and builds a Scaffold whose body shows a spinner,
 * an error text or a scrolling detail column. The bottom actions bar appears only once detail is
 * non-null, and it gets the same vm, uiState, platform version and a remembered permission
 * controller. A lifecycle observer asks the vm to re-read installed state every time the screen
 * resumes. Private helpers turn install actions and download phases into localized labels and draw
 * a progress bar that is either determinate or indeterminate.
 */
package com.cytavia.store.view.screens.detail

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

import com.cytavia.store.constants.STORE_APP_MAX_SCREENSHOTS
import com.cytavia.store.constants.StoreMediaPaths
import com.cytavia.store.generated.resources.Res
import com.cytavia.store.generated.resources.back
import com.cytavia.store.generated.resources.downloading
import com.cytavia.store.generated.resources.downloading_percent
import com.cytavia.store.generated.resources.install
import com.cytavia.store.generated.resources.installing
import com.cytavia.store.generated.resources.no_version_for_platform
import com.cytavia.store.generated.resources.saving_to_downloads
import com.cytavia.store.generated.resources.up_to_date
import com.cytavia.store.generated.resources.update
import com.cytavia.store.model.api.store.StoreAppDetailDto
import com.cytavia.store.model.api.store.StoreAppVersionDto
import com.cytavia.store.model.install.StoreDownloadPhase
import com.cytavia.store.model.install.StoreInstallAction
import com.cytavia.store.utils.formatSizeBytes
import com.cytavia.store.view.components.StoreMediaImage
import com.cytavia.store.view.model.detail.AppDetailUiState
import com.cytavia.store.view.model.detail.AppDetailVm
import com.cytavia.store.view.permissions.StoreInstallPermissionController
import com.cytavia.store.view.permissions.rememberStoreInstallPermissionController
import com.cytavia.store.view.theme.storeTopAppBarColors

/**
 * Media indices passed to onOpenImageViewer follow one rule: 0 is the banner and 1..n are
 * screenshots. The viewer also gets hasBanner and screenshotCount so it can rebuild the same list.
 * The default vm is resolved by Koin with appId as its parameter, so each appId gets a view model
 * set up for that app.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppDetailScreen(
    appId: String,
    onNavigateBack: () -> Unit,
    onOpenImageViewer: (initialIndex: Int, hasBanner: Boolean, screenshotCount: Int) -> Unit,
    vm: AppDetailVm = koinViewModel(parameters = { parametersOf(appId) }),
) {
    // collectAsState recomposes the whole screen on every uiState emission. detail and version are
    // read once per composition, so every branch below sees the same snapshot.
    val uiState by vm.uiState.collectAsState()
    val detail = uiState.detail
    val version = uiState.platformVersion
    // Created at screen level and passed to AppDetailActions, so the same remembered controller
    // survives recompositions of the bottom bar.
    val installPermissionController = rememberStoreInstallPermissionController()

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner and vm, so if either changes, onDispose removes the old observer
    // before a new one is registered. Without removal, the observer would outlive the screen and
    // keep calling refreshInstalled on a stale vm.
    DisposableEffect(lifecycleOwner, vm) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // ON_RESUME fires on first display as well as on every return to the foreground,
                // so installed-version info is loaded initially and refreshed after the user
                // leaves and comes back.
                vm.refreshInstalled()
            }
        }
        // addObserver brings a new observer up to the lifecycle's current state. An owner that is
        // already resumed therefore delivers ON_RESUME at once.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }

    // Drawn outside the Scaffold and independent of loading or error state. It stays visible while
    // showInstallTutorial is true, and the vm's dismissTutorial is its only exit here.
    if (uiState.showInstallTutorial) {
        InstallTutorialDialog(
            apkPath = uiState.tutorialApkPath,
            onDismiss = vm::dismissTutorial,
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { AppDetailTopBarTitle(detail = detail) },
                navigationIcon = { AppDetailTopBarNavigationIcon(onNavigateBack = onNavigateBack) },
                colors = storeTopAppBarColors(),
            )
        },
        bottomBar = {
            if (detail != null) {
                // The elevation separates the fixed action bar from the detail content scrolling
                // beneath it.
                Surface(
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = 3.dp,
                    shadowElevation = 8.dp,
                ) {
                    AppDetailActions(
                        installPermissionController = installPermissionController,
                        vm = vm,
                        version = version,
                        uiState = uiState,
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { scaffoldPadding ->
        when {
            // The branch order matters: isLoading wins even if an older detail is still in
            // uiState, so a reload always shows the spinner rather than stale content.
            uiState.isLoading -> {
                Box(
                    modifier = Modifier.fillMaxSize().padding(scaffoldPadding),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }
            }
            // Reached only when loading has finished without a detail. The vm's errorMessage is
            // shown if present, otherwise a fixed fallback text.
            detail == null -> {
                Box(
                    modifier = Modifier.fillMaxSize().padding(scaffoldPadding),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = uiState.errorMessage ?: "App not found",
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            else -> {
                // Captures the non-null detail of this branch. The banner passes index 0 and
                // screenshot thumbnails pass 1..5, matching the index rule of onOpenImageViewer.
                val openImage = { index: Int ->
                    onOpenImageViewer(index, detail.hasBanner, detail.screenshotCount)
                }
                // padding(scaffoldPadding) sits before verticalScroll so content stays clear of
                // the top and bottom bars. The later vertical padding sits inside the scroll, so
                // it scrolls along with the content.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(scaffoldPadding)
                        .verticalScroll(rememberScrollState())
                        .padding(vertical = 16.dp),
                ) {
                    // The banner and its spacer are both skipped when hasBanner is false, so the
                    // icon row moves up to the top.
                    if (detail.hasBanner) {
                        StoreMediaImage(
                            relativeMediaPath = StoreMediaPaths.banner(detail.appId),
                            contentDescription = "${detail.name} banner",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(180.dp)
                                .padding(horizontal = 16.dp)
                                .clickable { openImage(0) },
                            contentScale = ContentScale.Crop,
                            cornerRadiusDp = 20,
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                    }

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // relativeMediaPath is null when the app has no icon. StoreMediaImage receives
                        // that null rather than a path to a missing file.
                        StoreMediaImage(
                            relativeMediaPath = if (detail.hasIcon) StoreMediaPaths.icon(detail.appId) else null,
                            contentDescription = "${detail.name} icon",
                            modifier = Modifier.size(72.dp),
                            cornerRadiusDp = 16,
                        )
                        Spacer(modifier = Modifier.width(16.dp))
                        // weight(1f) gives the text column all width left after the 72dp icon and
                        // the 16dp spacer, so long names wrap instead of pushing the row wider.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = detail.name,
                                style = MaterialTheme.typography.headlineSmall,
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                            val developer = detail.developerName
                            // isNullOrBlank skips null, empty and whitespace-only developer names,
                            // so no empty line is drawn.
                            if (!developer.isNullOrBlank()) {
                                Text(
                                    text = developer,
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.primary,
                                )
                            }
                            // Shown only when this platform has a build; it is a compact
                            // version-name and formatted-size summary next to the title.
                            if (version != null) {
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "${version.versionName} · ${formatSizeBytes(version.sizeBytes)}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                    Text(
                        text = "About",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = detail.description ?: "No description",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    // With zero screenshots the whole section, heading included, is left out.
                    if (detail.screenshotCount > 0) {
                        Spacer(modifier = Modifier.height(24.dp))
                        Text(
                            text = "Screenshots",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            style = MaterialTheme.typography.titleMedium,
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                        // At most five thumbnails are shown, while the viewer still receives the
                        // full screenshotCount. For example, a count of 8 gives [1, 2, 3, 4, 5]
                        // and a count of 3 gives [1, 2, 3].
                        val indices = (1..detail.screenshotCount.coerceAtMost(STORE_APP_MAX_SCREENSHOTS)).toList()
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            // Keying items by their screenshot index keeps item identity stable
                            // when the list is recomposed.
                            items(indices, key = { it }) { screenshotIndex ->
                                AppDetailScreenshotItem(
                                    index = screenshotIndex,
                                    detail = detail,
                                    openImage = openImage
                                )
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(24.dp))

                    Text(
                        text = "Release",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // A null platformVersion means the app has no build for this platform, so only
                    // the notice is shown and size, notes and installed info are all skipped.
                    if (version == null) {
                        Text(
                            text = "No build for this platform",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else {
                        Text(
                            text = "${version.versionName} (${version.versionCode})",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = "Size: ${formatSizeBytes(version.sizeBytes)}",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        // takeIf maps blank notes to null, so null, empty and whitespace-only
                        // notes all fall back to the placeholder.
                        Text(
                            text = version.releaseNotes?.takeIf { it.isNotBlank() } ?: "No release notes",
                            modifier = Modifier.padding(horizontal = 16.dp),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        val installedCode = uiState.installedVersionCode
                        // The installed line appears only when the vm reports an installed version
                        // code, which refreshInstalled can change on every resume.
                        if (installedCode != null) {
                            Spacer(modifier = Modifier.height(8.dp))
                            Text(
                                text = buildString {
                                    // orEmpty turns a null name into an empty string, so one
                                    // isBlank check covers both. For example, name "2.1" with code
                                    // 21 gives "2.1 (21)", and a null name with code 21 gives
                                    // "21".
                                    val name = uiState.installedVersionName.orEmpty()
                                    append(
                                        if (name.isBlank()) installedCode.toString()
                                        else "$name ($installedCode)",
                                    )
                                },
                                modifier = Modifier.padding(horizontal = 16.dp),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }

                    Spacer(modifier = Modifier.height(16.dp))
                }
            }
        }
    }
}

/**
 * A null percent draws an indeterminate animated bar. A number draws a determinate bar at
 * percent/100f, so 42 fills 0.42 of the track. Both forms share the same width and colors.
 */
@Composable
private fun DownloadProgressBar(percent: Int?) {
    val modifier = Modifier.fillMaxWidth()
    val color = MaterialTheme.colorScheme.primary
    val trackColor = MaterialTheme.colorScheme.surfaceVariant
    if (percent == null) {
        LinearProgressIndicator(modifier = modifier, color = color, trackColor = trackColor)
    } else {
        LinearProgressIndicator(
            progress = { percent / 100f },
            modifier = modifier,
            color = color,
            trackColor = trackColor,
        )
    }
}

/**
 * The when is used as an expression over an enum, so it must be exhaustive. Adding a new
 * StoreInstallAction value fails to compile until it is given a label here.
 */
@Composable
private fun installActionLabel(installAction: StoreInstallAction): String =
    when (installAction) {
        StoreInstallAction.INSTALL -> stringResource(Res.string.install)
        StoreInstallAction.UPDATE -> stringResource(Res.string.update)
        StoreInstallAction.UP_TO_DATE -> stringResource(Res.string.up_to_date)
    }

/**
 * INSTALLING and SAVING_TO_DOWNLOADS get fixed labels. Every other phase, including null, is
 * treated as downloading: it uses the plain label when percent is unknown, otherwise the formatted
 * label with an argument such as "37%" for 37.
 */
@Composable
private fun downloadPhaseLabel(
    phase: StoreDownloadPhase?,
    percent: Int?,
): String =
    when (phase) {
        StoreDownloadPhase.INSTALLING -> stringResource(Res.string.installing)
        StoreDownloadPhase.SAVING_TO_DOWNLOADS -> stringResource(Res.string.saving_to_downloads)
        else ->
            if (percent == null) stringResource(Res.string.downloading)
            else stringResource(Res.string.downloading_percent, "$percent%")
    }

@Composable
private fun AppDetailTopBarTitle(detail: StoreAppDetailDto?) {
    Text(text = detail?.name.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
private fun AppDetailTopBarNavigationIcon(onNavigateBack: () -> Unit) {
    IconButton(onClick = onNavigateBack) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(Res.string.back),
        )
    }
}

/**
 * Thumbnail of screenshot [index] (1-based); it opens the viewer at its gallery position.
 */
@Composable
private fun AppDetailScreenshotItem(
    index: Int,
    detail: StoreAppDetailDto,
    openImage: (Int) -> Unit,
) {
    val galleryIndex = StoreMediaPaths.galleryIndexForScreenshot(detail.hasBanner, index)
    StoreMediaImage(
        relativeMediaPath = StoreMediaPaths.screenshot(detail.appId, index),
        contentDescription = "${detail.name} screenshot $index",
        modifier = Modifier
            .width(140.dp)
            .height(248.dp)
            .clickable { openImage(galleryIndex) },
        cornerRadiusDp = 12,
    )
}

/**
 * The install button, or while installing the phase label over the progress bar. The button asks
 * for the permissions the install needs before the vm starts it.
 */
@Composable
private fun AppDetailActions(
    installPermissionController: StoreInstallPermissionController,
    vm: AppDetailVm,
    version: StoreAppVersionDto?,
    uiState: AppDetailUiState,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        if (uiState.isInstalling) {
            Text(
                text = downloadPhaseLabel(uiState.downloadPhase, uiState.downloadPercent),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Spacer(modifier = Modifier.height(8.dp))
            DownloadProgressBar(percent = uiState.downloadPercent)
        } else {
            val errorMessage = uiState.errorMessage
            if (errorMessage != null) {
                Text(text = errorMessage, color = MaterialTheme.colorScheme.error)
                Spacer(modifier = Modifier.height(8.dp))
            }
            Button(
                onClick = { installPermissionController.ensureThenStart { vm.install() } },
                enabled = version != null && uiState.installAction != StoreInstallAction.UP_TO_DATE,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    if (version == null) stringResource(Res.string.no_version_for_platform)
                    else installActionLabel(uiState.installAction),
                )
            }
        }
    }
}
