package com.cytavia.kmm.commons.platform.datastore

/**
 * A store of one typed value, read as a flow and changed atomically by updateData: androidx's.
 */
typealias DataStore<T> = androidx.datastore.core.DataStore<T>
