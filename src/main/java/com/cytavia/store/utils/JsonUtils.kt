package com.cytavia.store.utils

import kotlinx.serialization.json.Json

object JsonUtils {
    /** HTTP bodies, auth error bodies and term agreement results. */
    val jsonSerializer: Json = Json {
        ignoreUnknownKeys = true
    }

    /** The local DataStore files; defaults are written so every field stays readable. */
    val datastoreJsonSerializer: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
