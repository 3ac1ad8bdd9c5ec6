/*
 * Composes a 280 dp wide clickable card made of a 158 dp cropped preview image, then a row holding
 * a 40 dp icon beside the app name and a one-line subtitle. Both images go through
 * StoreMediaImage, using media paths built from the app id, or null when the app reports no such
 * media.
 */
package com.cytavia.store.view.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cytavia.store.constants.StoreMediaPaths
import com.cytavia.store.model.api.store.StoreAppDto

/** Large preview card for a featured app. */
@Composable
fun FeaturedAppCard(
    app: StoreAppDto,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .width(280.dp)
            .clickable(onClick = onClick),
    ) {
        StoreMediaImage(
            relativeMediaPath = when {
                // The banner is preferred; an app with only an icon shows that icon scaled and
                // cropped into the banner area, and an app with neither passes null.
                app.hasBanner -> StoreMediaPaths.banner(app.appId)
                app.hasIcon -> StoreMediaPaths.icon(app.appId)
                else -> null
            },
            contentDescription = "${app.name} preview",
            modifier = Modifier
                .fillMaxWidth()
                .height(158.dp),
            contentScale = ContentScale.Crop,
            cornerRadiusDp = 20,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Row(
            modifier = Modifier.padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is shown only when hasIcon is set; otherwise StoreMediaImage receives null
            // in the 40 dp slot.
            StoreMediaImage(
                relativeMediaPath = if (app.hasIcon) StoreMediaPaths.icon(app.appId) else null,
                contentDescription = "${app.name} icon",
                modifier = Modifier.size(40.dp),
                cornerRadiusDp = 10,
            )
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) gives the text column whatever width remains after the icon and spacer,
            // so long text is ellipsized instead of widening the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = app.name,
                    style = MaterialTheme.typography.titleSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A non-blank developer name wins; otherwise the first 60 characters of the
                // description are used, so a blank developerName with a 200-character description
                // shows characters 1 to 60.
                val subtitle = app.developerName?.takeIf { it.isNotBlank() }
                    ?: app.description?.take(60)
                // A subtitle that is still blank, such as a whitespace-only description, renders
                // no second line at all.
                subtitle?.takeIf { it.isNotBlank() }?.let { publisher ->
                    Text(
                        text = publisher,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
