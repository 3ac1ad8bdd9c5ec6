/*
 * Registers the cytavia_store drawable. A collector adds it to the name index, a public accessor
 * exposes it under Res.drawable, and init_cytavia_store builds it from a single PNG entry with no
 * qualifiers.
 */
package com.cytavia.store.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key is the bare name and matches the accessor Res.drawable.cytavia_store.
  map.put("cytavia_store", CommonMainDrawable0.cytavia_store)
}

public val Res.drawable.cytavia_store: DrawableResource
  get() = CommonMainDrawable0.cytavia_store

/**
 * The id carries a drawable: prefix. The path sits under the same composeResources folder that
 * Res.readBytes prepends.
 */
internal fun init_cytavia_store(): DrawableResource = DrawableResource(
  "drawable:cytavia_store",
    setOf(
      ResourceItem(setOf(), "composeResources/com.cytavia.store.generated.resources/drawable/cytavia_store.png", -1, -1),
    )
)
