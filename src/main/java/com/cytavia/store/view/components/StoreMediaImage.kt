/*
 * Downloads image bytes through StoreApiService, decodes them, and draws the result clipped to the
 * given corner radius. While no bitmap exists, a surfaceVariant box with the same modifier stands
 * in. Loading runs in a coroutine tied to this composable and restarts whenever the path changes.
 */
package com.cytavia.store.view.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.cytavia.store.services.StoreApiService
import com.cytavia.store.utils.toImageBitmapOrNull
import org.koin.compose.koinInject

/**
 * An image from the store's media routes. A null path, or one that fails to load or decode, leaves
 * a plain placeholder of the same size.
 */
@Composable
fun StoreMediaImage(
    relativeMediaPath: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    cornerRadiusDp: Int = 0,
    apiService: StoreApiService = koinInject(),
) {
    // Keyed on the path, so a new path cancels the running load and starts another. The state is
    // remembered across keys, so the previous image stays until the new load sets a value.
    val bitmap by produceState<ImageBitmap?>(null, relativeMediaPath) {
        // A download error, a decode error or a decode that yields null all become null, which
        // shows the placeholder. Nothing is reported.
        value = relativeMediaPath?.let { path ->
            runCatching { apiService.downloadMediaBytes(path).toImageBitmapOrNull() }.getOrNull()
        }
    }
    val shaped = modifier.clip(RoundedCornerShape(cornerRadiusDp.dp))
    // Copied to a local val so the null check can smart-cast. A delegated property cannot be
    // smart-cast.
    val image = bitmap
    if (image == null) {
        Box(modifier = shaped.background(MaterialTheme.colorScheme.surfaceVariant))
    } else {
        Image(
            bitmap = image,
            contentDescription = contentDescription,
            modifier = shaped,
            contentScale = contentScale,
        )
    }
}
