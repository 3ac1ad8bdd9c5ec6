/*
 * Serializable record holding a version, sources and names arrays, and a mappings string.
 */
package com.cytavia.sourcemap

import kotlinx.serialization.Serializable

@Serializable
data class SourceMapJson(val version: Int, val sources: Array<String>, val names: Array<String>, val mappings: String)
