package com.cytavia.store.view.permissions

/**
 * Requests the runtime/OS permissions needed before starting an install.
 * Call [ensureThenStart] with the block that starts the install.
 */
class StoreInstallPermissionController internal constructor(
    val ensureThenStart: (start: () -> Unit) -> Unit,
)
