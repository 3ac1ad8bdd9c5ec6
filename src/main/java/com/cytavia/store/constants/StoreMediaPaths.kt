/*
 * Builds server-relative media paths for a store app. It also maps a screenshot's number to its
 * position in the gallery list, where the banner, if present, comes first.
 */
package com.cytavia.store.constants

object StoreMediaPaths {
    fun icon(appId: String): String = "/store/apps/$appId/media/icon"

    fun banner(appId: String): String = "/store/apps/$appId/media/banner"

    fun screenshot(appId: String, index: Int): String = "/store/apps/$appId/media/screenshot/$index"

    fun galleryPaths(appId: String, hasBanner: Boolean, screenshotCount: Int): List<String> {
        // Clamped to 0..5: 8 gives 5 and -2 gives 0, leaving the 1..shots loop empty.
        val shots = screenshotCount.coerceAtMost(STORE_APP_MAX_SCREENSHOTS).coerceAtLeast(0)
        return buildList {
            if (hasBanner) add(banner(appId))
            for (i in 1..shots) add(screenshot(appId, i))
        }
    }

    /**
     * Screenshots count from 1. Screenshot 1 is index 1 with a banner and index 0 without one.
     * Values below 1 map to the first screenshot.
     */
    fun galleryIndexForScreenshot(hasBanner: Boolean, screenshotIndex: Int): Int {
        return (if (hasBanner) 1 else 0) + (screenshotIndex - 1).coerceAtLeast(0)
    }
}
