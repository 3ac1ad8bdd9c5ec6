/*
 * Builds a CookiesStore whose data lives as UTF-8 JSON in a file under the app's files directory.
 * getInstance creates an androidx DataStore over Okio storage and wraps it in an adapter for the
 * platform DataStore interface. It then hands that adapter to BaseStore with an empty default.
 * Every read decodes the whole file, and every write replaces it with the fully encoded object.
 */
package com.cytavia.store.model.datastore.cookies

import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.okio.OkioSerializer
import androidx.datastore.core.okio.OkioStorage
import com.cytavia.kmm.commons.platform.datastore.DataStore
import com.cytavia.store.model.datastore.BaseStore
import com.cytavia.store.utils.JsonUtils
import com.cytavia.store.utils.platform.getAppContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path.Companion.toPath

/**
 * Хранилище cookies, сохраняемых в JSON-файл DataStore.
 */
class CookiesStore(
    store: DataStore<CookiesData>,
) : BaseStore<CookiesData>(store, CookiesData.empty()) {

    companion object {
        suspend fun getInstance(): CookiesStore {
            val context = getAppContext()
            val strategy = CookiesData.serializer()
            val emptyData = CookiesData.empty()
            val jsonSerializer = JsonUtils.datastoreJsonSerializer
            val path = "datastore/cookies.ds.json"
            // runBlocking blocks the current thread until the DataStore and adapter exist, and its
            // last expression, the adapter, becomes store.
            val store = runBlocking {
                val dataStore = DataStoreFactory.create(
                    storage = OkioStorage(
                        fileSystem = FileSystem.SYSTEM,
                        serializer = object : OkioSerializer<CookiesData> {
                            // This value is returned when the file does not exist yet, so first
                            // use yields no cookies.
                            override val defaultValue: CookiesData
                                get() = emptyData

                            // The file is read as one string and decoded in full, and malformed
                            // JSON throws from the decoder.
                            override suspend fun readFrom(source: BufferedSource): CookiesData =
                                jsonSerializer.decodeFromString(CookiesData.serializer(), source.readUtf8())

                            override suspend fun writeTo(t: CookiesData, sink: BufferedSink) {
                                // use closes the sink once the encoded text is written.
                                sink.use { it.writeUtf8(jsonSerializer.encodeToString(strategy, t)) }
                            }
                        },
                        producePath = {
                            context.filesDir.resolve(path).absolutePath().toPath()
                        }
                    )
                )
                // Адаптер androidx DataStore к платформенному интерфейсу DataStore
                object : DataStore<CookiesData> {
                    override val data: Flow<CookiesData>
                        get() = dataStore.data

                    override suspend fun updateData(transform: suspend (CookiesData) -> CookiesData): CookiesData =
                        dataStore.updateData(transform)
                }
            }
            return CookiesStore(store)
        }
    }

}
