/*
 * Process-wide single-download flag: tryAcquire sets it only when clear, and release clears it.
 */
package com.cytavia.store.platform

object StoreDownloadLock {
    @Volatile
    var busy: Boolean = false
        private set

    @Synchronized
    fun tryAcquire(): Boolean {
        if (busy) return false
        busy = true
        return true
    }

    @Synchronized
    fun release() {
        busy = false
    }
}
