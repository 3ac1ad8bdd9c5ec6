/*
 * Wraps a DataStore holding one value, to observe, load, replace, transform or reset it; every
 * write goes through updateData and returns the stored result.
 */
package com.cytavia.store.model.datastore

import com.cytavia.kmm.commons.platform.datastore.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

open class BaseStore<T>(
    private val store: DataStore<T>,
    private val defaultValue: T
) {
    fun flow(): Flow<T> = store.data

    suspend fun load(): T {
        return store.data.first()
    }

    suspend fun save(data: T): T {
        return store.updateData { data }
    }

    suspend fun update(transform: (T) -> T): T {
        return store.updateData(transform)
    }

    /**
     * Resets by writing defaultValue instead of clearing, so later loads and the flow yield that
     * default.
     */
    suspend fun delete() {
        store.updateData { defaultValue }
    }
}
