/*
 * Provides a settings store whose data lives in a JSON file, using AndroidX DataStore with Okio
 * file storage. getInstance builds the file-backed store inside runBlocking and wraps it in the
 * project's DataStore interface. It then hands that wrapper to BaseStore with SettingsData.empty()
 * as the default. Reads decode the whole file as UTF-8 JSON, and writes encode the full
 * SettingsData object.
 */
package com.cytavia.store.model.datastore.settings

import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.okio.OkioSerializer
import androidx.datastore.core.okio.OkioStorage
import com.cytavia.kmm.commons.platform.datastore.DataStore
import com.cytavia.store.model.datastore.BaseStore
import com.cytavia.store.utils.JsonUtils
import com.cytavia.store.utils.platform.getAppContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path.Companion.toPath

class SettingsStore(store: DataStore<SettingsData>) : BaseStore<SettingsData>(store, SettingsData.empty()) {
    companion object {
        /**
         * Each call builds a fresh DataStore and wrapper over the same file rather than returning
         * a cached instance.
         */
        suspend fun getInstance(): SettingsStore {
            val appContext = getAppContext()
            val serializationStrategy: SerializationStrategy<SettingsData> = SettingsData.serializer()
            val defaultSettings = SettingsData.empty()
            val jsonSerializer: Json = JsonUtils.datastoreJsonSerializer
            // This path is relative; producePath below resolves it against appContext.filesDir,
            // giving filesDir/datastore/settings.ds.json.
            val path = "datastore/settings.ds.json"
            val store = runBlocking {
                // File-backed JSON DataStore under the app's files directory
                val dataStore = DataStoreFactory.create(
                    storage = OkioStorage(
                        fileSystem = FileSystem.SYSTEM,
                        serializer = object : OkioSerializer<SettingsData> {
                            // OkioStorage returns this value when the file does not exist yet, so
                            // the first read yields empty settings.
                            override val defaultValue: SettingsData = defaultSettings

                            // Reads the entire file as one UTF-8 string before decoding, so
                            // malformed JSON throws from decodeFromString.
                            override suspend fun readFrom(source: BufferedSource): SettingsData =
                                jsonSerializer.decodeFromString(SettingsData.serializer(), source.readUtf8())

                            override suspend fun writeTo(t: SettingsData, sink: BufferedSink) {
                                // Encodes the complete object on every write, so each update
                                // rewrites the whole file.
                                sink.use { it.writeUtf8(jsonSerializer.encodeToString(serializationStrategy, t)) }
                            }
                        },
                        producePath = { appContext.filesDir.resolve(path).absolutePath().toPath() },
                    ),
                )
                // Adapts the AndroidX store to the interface BaseStore expects, forwarding data
                // and updateData unchanged.
                object : DataStore<SettingsData> {
                    override val data: Flow<SettingsData>
                        get() = dataStore.data

                    override suspend fun updateData(transform: suspend (SettingsData) -> SettingsData): SettingsData =
                        dataStore.updateData(transform)
                }
            }
            return SettingsStore(store)
        }
    }
}
