/*
 * Shows an app's gallery images full screen, one per page, under a top bar whose only control is a
 * back button. The image paths come from StoreMediaPaths for the given app, its banner and
 * screenshot count. The pager state is derived from that list before the Scaffold is built. When the list is
 * empty, only the top bar and background are drawn.
 */
package com.cytavia.store.view.screens.detail

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.cytavia.store.constants.StoreMediaPaths
import com.cytavia.store.generated.resources.Res
import com.cytavia.store.generated.resources.back
import com.cytavia.store.view.components.StoreMediaImage
import com.cytavia.store.view.theme.storeTopAppBarColors
import org.jetbrains.compose.resources.stringResource

/**
 * Full-screen horizontal pager over an app's gallery images, opened at [initialIndex]
 * (clamped to the available images).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppImageViewerScreen(
    appId: String,
    initialIndex: Int,
    hasBanner: Boolean,
    screenshotCount: Int,
    onNavigateBack: () -> Unit,
) {
    val images = StoreMediaPaths.galleryPaths(
        appId = appId,
        hasBanner = hasBanner,
        screenshotCount = screenshotCount,
    )
    // The count is kept at least 1, so the pager state never gets a zero page count; with no
    // images the pager is not composed at all.
    val pageCount = images.size.coerceAtLeast(1)
    // The empty check must come first, because coerceIn throws when its range is empty (0..-1).
    // With 3 images, an initialIndex of 7 opens page 2 and -1 opens page 0.
    val startPage = if (images.isEmpty()) 0 else initialIndex.coerceIn(0, images.lastIndex)
    // The state is remembered across recompositions, so initialPage only applies when the state is
    // first created; the lambda always reports the fixed pageCount.
    val pagerState = rememberPagerState(initialPage = startPage, pageCount = { pageCount })

    Scaffold(
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(Res.string.back),
                        )
                    }
                },
                colors = storeTopAppBarColors(),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { paddingValues ->
        if (images.isEmpty()) return@Scaffold
        // The Scaffold padding keeps pages below the top bar; each page number indexes images
        // directly, and the description counts from 1.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
        ) { page ->
            StoreMediaImage(
                relativeMediaPath = images[page],
                contentDescription = "Image ${page + 1}",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}
