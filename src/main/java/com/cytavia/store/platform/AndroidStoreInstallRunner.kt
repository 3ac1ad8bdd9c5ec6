/*
 * Runs one store download and install at a time. It takes the shared download lock, starts
 * StoreDownloadService with the request, and suspends until the tracker emits an outcome for the
 * same appId. A busy lock returns Failed at once. Any exception while starting or waiting releases
 * the lock and becomes Failed.
 */
package com.cytavia.store.platform

import com.cytavia.store.StoreApplication
import com.cytavia.store.model.install.StoreDownloadRequest
import com.cytavia.store.model.install.StoreDownloadTracker
import com.cytavia.store.model.install.StoreInstallOutcome
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class AndroidStoreInstallRunner(
    private val tracker: StoreDownloadTracker,
) : StoreInstallRunner {
    override suspend fun start(request: StoreDownloadRequest): StoreInstallOutcome {
        if (!StoreDownloadLock.tryAcquire()) {
            return StoreInstallOutcome.Failed(request.appId, "A download is already in progress")
        }
        return coroutineScope {
            val completion = CompletableDeferred<StoreInstallOutcome>()
            val collector = launch {
                tracker.outcomes.collect { outcome ->
                    if (outcome.appId == request.appId) {
                        completion.complete(outcome)
                    }
                }
            }
            try {
                StoreDownloadService.start(StoreApplication.context, request)
                completion.await()
            } catch (error: Throwable) {
                StoreDownloadLock.release()
                StoreInstallOutcome.Failed(request.appId, error.message ?: "Install failed")
            } finally {
                // coroutineScope waits for its children, so the collector must be cancelled or the
                // scope never returns.
                collector.cancel()
            }
        }
    }
}
