/*
 * Creates the persistent store for InstalledAppsData, a JSON file kept under the app's files
 * directory. getInstance builds an androidx DataStore on Okio storage with a custom serializer,
 * then wraps it in the platform DataStore interface. The wrapped store is handed to BaseStore,
 * with an empty InstalledAppsData as the starting value.
 */
package com.cytavia.store.model.datastore.installed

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

class InstalledAppsStore internal constructor(store: DataStore<InstalledAppsData>) :
    BaseStore<InstalledAppsData>(store, InstalledAppsData.empty()) {
    companion object {
        suspend fun getInstance(): InstalledAppsStore {
            val context = getAppContext()
            val serializationStrategy = InstalledAppsData.serializer()
            val defaultData = InstalledAppsData.empty()
            val jsonSerializer = JsonUtils.datastoreJsonSerializer
            val path = "datastore/installed_apps.ds.json"
            // JSON file-backed datastore under the app's files directory
            val store: DataStore<InstalledAppsData> = runBlocking {
                // The storage pairs the JSON serializer below with a path that producePath
                // resolves against the app context's files directory.
                val dataStore = DataStoreFactory.create(
                    storage = OkioStorage(
                        fileSystem = FileSystem.SYSTEM,
                        serializer = object : OkioSerializer<InstalledAppsData> {
                            // OkioStorage returns this empty value when the file does not exist
                            // yet, so the first read succeeds.
                            override val defaultValue: InstalledAppsData = defaultData

                            override suspend fun readFrom(source: BufferedSource): InstalledAppsData {
                                // Reads the whole file as UTF-8 and decodes it; malformed JSON
                                // throws from the decode, and that exception comes out of the
                                // read.
                                return jsonSerializer.decodeFromString<InstalledAppsData>(source.readUtf8())
                            }

                            override suspend fun writeTo(t: InstalledAppsData, sink: BufferedSink) {
                                // The use block closes the sink after the single UTF-8 write.
                                sink.use {
                                    it.writeUtf8(jsonSerializer.encodeToString(serializationStrategy, t))
                                }
                            }
                        },
                        producePath = {
                            context.filesDir.resolve(path).absolutePath().toPath()
                        }
                    )
                )
                // This adapter forwards both members unchanged, so callers see only the platform
                // DataStore type.
                object : DataStore<InstalledAppsData> {
                    override val data: Flow<InstalledAppsData>
                        get() = dataStore.data

                    override suspend fun updateData(
                        transform: suspend (InstalledAppsData) -> InstalledAppsData
                    ): InstalledAppsData {
                        // DataStore applies the transform atomically, persists the result and
                        // returns it.
                        return dataStore.updateData(transform)
                    }
                }
            }
            // The constructor is internal, so outside the module instances come only through
            // getInstance.
            return InstalledAppsStore(store)
        }
    }

}
