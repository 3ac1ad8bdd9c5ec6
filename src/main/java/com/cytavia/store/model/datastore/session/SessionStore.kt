/*
 * Builds a session store that lives in a file. The companion factory creates an androidx DataStore
 * over Okio storage, which keeps SessionData as UTF-8 JSON under the app's files directory. It
 * then wraps that store in the platform DataStore interface and passes it to BaseStore, with an
 * empty SessionData as the default. Each read decodes the whole file, and each write replaces it
 * with the newly encoded value.
 */
package com.cytavia.store.model.datastore.session

import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.okio.OkioSerializer
import androidx.datastore.core.okio.OkioStorage
import com.cytavia.kmm.commons.platform.datastore.DataStore
import com.cytavia.store.model.datastore.BaseStore
import com.cytavia.store.utils.JsonUtils
import com.cytavia.store.utils.platform.getAppContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.decodeFromString
import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path.Companion.toPath

class SessionStore(store: DataStore<SessionData>) :
    BaseStore<SessionData>(store, SessionData.empty()) {
    companion object {
        suspend fun getInstance(): SessionStore {
            val context = getAppContext()
            val strategy = SessionData.serializer()
            val data = SessionData.empty()
            val json = JsonUtils.datastoreJsonSerializer
            // This path is relative; producePath resolves it against the files directory that
            // getAppContext returns.
            val path = "datastore/session.ds.json"
            // The block's value is the adapter object below, which forwards data and updateData
            // straight to the created DataStore.
            val store: DataStore<SessionData> = runBlocking {
                val dataStore = DataStoreFactory.create(
                    storage = OkioStorage(
                        fileSystem = FileSystem.SYSTEM,
                        serializer = object : OkioSerializer<SessionData> {
                            // DataStore falls back to this value while no file exists yet.
                            override val defaultValue: SessionData = data

                            // Reads the whole file as one string, and any decoding exception
                            // propagates out of readFrom.
                            override suspend fun readFrom(source: BufferedSource): SessionData =
                                json.decodeFromString<SessionData>(source.readUtf8())

                            override suspend fun writeTo(t: SessionData, sink: BufferedSink) {
                                // The use call closes the sink once the encoded JSON is written.
                                sink.use {
                                    it.writeUtf8(json.encodeToString(strategy, t))
                                }
                            }
                        },
                        producePath = {
                            context.filesDir.resolve(path).absolutePath().toPath()
                        },
                    )
                )
                // Adapts the androidx DataStore to the platform DataStore interface
                object : DataStore<SessionData> {
                    override val data: Flow<SessionData>
                        get() = dataStore.data

                    override suspend fun updateData(
                        transform: suspend (SessionData) -> SessionData,
                    ): SessionData = dataStore.updateData(transform)
                }
            }
            // Each call builds a new DataStore and SessionStore and caches neither.
            return SessionStore(store)
        }
    }
}
