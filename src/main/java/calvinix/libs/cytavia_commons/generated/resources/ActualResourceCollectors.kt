/*
 * Exposes five read-only registries on Res, one per resource kind (drawables, strings, string
 * arrays, plurals, fonts), each keyed by String. Each registry is a private lazy delegate that
 * builds an empty mutable map on first read. The public extension property narrows the type to
 * Map, so callers cannot change entries through it.
 */
package calvinix.libs.cytavia_commons.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * The map is built once, when allDrawableResources is first read, and the same instance comes back
 * on every later read. Lazy's default mode synchronizes that first build across threads.
 */
private val allDrawableResourcesDelegate: Lazy<MutableMap<String, DrawableResource>> = lazy { mutableMapOf() }
@ExperimentalResourceApi
val Res.allDrawableResources: Map<String, DrawableResource> by  allDrawableResourcesDelegate

private val allStringResourcesDelegate: Lazy<MutableMap<String, StringResource>> = lazy { mutableMapOf() }
@ExperimentalResourceApi
val Res.allStringResources: Map<String, StringResource> by  allStringResourcesDelegate

private val allStringArrayResourcesDelegate: Lazy<MutableMap<String, StringArrayResource>> = lazy { mutableMapOf() }
@ExperimentalResourceApi
val Res.allStringArrayResources: Map<String, StringArrayResource> by  allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate: Lazy<MutableMap<String, PluralStringResource>> = lazy { mutableMapOf() }
@ExperimentalResourceApi
val Res.allPluralStringResources: Map<String, PluralStringResource> by  allPluralStringResourcesDelegate

private val allFontResourcesDelegate: Lazy<MutableMap<String, FontResource>> = lazy { mutableMapOf() }
@ExperimentalResourceApi
val Res.allFontResources: Map<String, FontResource> by  allFontResourcesDelegate
