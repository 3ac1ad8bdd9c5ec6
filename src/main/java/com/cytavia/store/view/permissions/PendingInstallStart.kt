/*
 * Holds one install block that is waiting on permission results. It is cleared before it runs.
 */
package com.cytavia.store.view.permissions

internal class PendingInstallStart {
    var start: (() -> Unit)? = null
}
