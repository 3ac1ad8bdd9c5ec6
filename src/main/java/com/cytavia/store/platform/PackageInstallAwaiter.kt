/*
 * Links installer session callbacks to suspending callers. register stores one deferred per
 * session id, and complete removes that deferred and finishes it with the result. A result for an
 * id that was never registered, or was already completed, is dropped. This means register has to
 * run before the session's result arrives.
 */
package com.cytavia.store.platform

import com.cytavia.store.model.install.AppInstallResult
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.ConcurrentHashMap

object PackageInstallAwaiter {
    private val pending = ConcurrentHashMap<Int, CompletableDeferred<AppInstallResult>>()

    fun register(sessionId: Int): CompletableDeferred<AppInstallResult> {
        val result = CompletableDeferred<AppInstallResult>()
        pending[sessionId] = result
        return result
    }

    fun complete(sessionId: Int, result: AppInstallResult) {
        pending.remove(sessionId)?.complete(result)
    }
}
