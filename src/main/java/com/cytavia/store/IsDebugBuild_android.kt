/*
 * Fixed at false here, so ConstantsApi uses production unless store.api.url is set.
 */
package com.cytavia.store

fun isDebugBuild(): Boolean = false
