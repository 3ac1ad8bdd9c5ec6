/*
 * Indexes the app's Compose resources by name for the Res.all* accessors. Each map is built lazily
 * on first read. Drawables and strings are filled by their collector functions. String arrays,
 * plurals and fonts stay empty. Callers reach the maps only through read-only extension properties
 * on Res, and those properties require opting in to ExperimentalResourceApi.
 */
package com.cytavia.store.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
private val drawableResources: Map<String, DrawableResource> by lazy {
  val map = mutableMapOf<String, DrawableResource>()
  // The collector stores resource values rather than factories, so building this map also runs
  // every drawable's lazy initialiser.
  _collectCommonMainDrawable0Resources(map)
  map
}

@OptIn(InternalResourceApi::class)
private val stringResources: Map<String, StringResource> by lazy {
  val map = mutableMapOf<String, StringResource>()
  // The lazy delegate uses its default synchronized mode, so the collector runs once even if
  // several threads read the map first.
  _collectCommonMainString0Resources(map)
  map
}

@OptIn(InternalResourceApi::class)
private val stringArrayResources: Map<String, StringArrayResource> by lazy {
  // An empty map for now, typed to match the other maps.
  emptyMap<String, StringArrayResource>().toMutableMap()
}

@OptIn(InternalResourceApi::class)
private val pluralStringResources: Map<String, PluralStringResource> by lazy {
  emptyMap<String, PluralStringResource>().toMutableMap()
}

@OptIn(InternalResourceApi::class)
private val fontResources: Map<String, FontResource> by lazy {
  emptyMap<String, FontResource>().toMutableMap()
}

/**
 * Each call returns the same cached map instance, so lookups after the first read cost nothing
 * extra.
 */
@ExperimentalResourceApi
internal val Res.allDrawableResources: Map<String, DrawableResource>
  get() = drawableResources

@ExperimentalResourceApi
internal val Res.allStringResources: Map<String, StringResource>
  get() = stringResources

@ExperimentalResourceApi
internal val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = stringArrayResources

@ExperimentalResourceApi
internal val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = pluralStringResources

@ExperimentalResourceApi
internal val Res.allFontResources: Map<String, FontResource>
  get() = fontResources
