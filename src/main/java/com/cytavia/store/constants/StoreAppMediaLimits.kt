/*
 * Screenshot cap per app; StoreMediaPaths clamps screenshot counts to it.
 */
package com.cytavia.store.constants

const val STORE_APP_MAX_SCREENSHOTS = 5
