package com.cytavia.store.services

/** Buffer size for chunked downloads. */
private const val DOWNLOAD_CHUNK_BYTES = 64 * 1024

/** Minimum interval between UI progress updates. */
private const val PROGRESS_THROTTLE_MS = 200L
