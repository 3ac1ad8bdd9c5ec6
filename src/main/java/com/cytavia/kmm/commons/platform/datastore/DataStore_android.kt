/*
 * Builds JSON-backed DataStore instances persisted through Okio on the system file system. Both
 * factories create an AndroidX DataStore whose OkioStorage uses the serializer from
 * getJsonSerializer. They then wrap it in the project's DataStore interface, forwarding data and
 * updateData unchanged. createDataStore places the file at a path relative to the context's files
 * directory, while getDataStore takes a lambda that yields the full path.
 */
package com.cytavia.kmm.commons.platform.datastore

import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.okio.OkioSerializer
import androidx.datastore.core.okio.OkioStorage

import com.cytavia.kmm.commons.platform.context.Context

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

import okio.BufferedSink
import okio.BufferedSource
import okio.FileSystem
import okio.Path.Companion.toPath

suspend inline fun <reified T> createDataStore(context: Context, path: String, strategy: SerializationStrategy<T>, defaultValue: T, jsonSerializer: Json): DataStore<T> {
    // runBlocking builds the store and yields the wrapper object as the block's last expression.
    return runBlocking {
        val dataStore = DataStoreFactory.create(
            storage = OkioStorage(
                fileSystem = FileSystem.SYSTEM,
                serializer = getJsonSerializer<T>(strategy, defaultValue, jsonSerializer),
                producePath = { context.filesDir.resolve(path).absolutePath().toPath() }
            )
        )
        object : DataStore<T> {
            override val data: Flow<T>
                get() = dataStore.data

            override suspend fun updateData(transform: suspend (T) -> T): T {
                return dataStore.updateData(transform)
            }
        }
    }
}

inline fun <reified T> getDataStore(crossinline producePath: () -> String, strategy: SerializationStrategy<T>, defaultValue: T, jsonSerializer: Json): DataStore<T> {
    val dataStore = DataStoreFactory.create(
        storage = OkioStorage(
            fileSystem = FileSystem.SYSTEM,
            serializer = getJsonSerializer<T>(strategy, defaultValue, jsonSerializer),
            producePath = { producePath().toPath() }
        )
    )
    return object : DataStore<T> {
        override val data: Flow<T>
            get() = dataStore.data

        override suspend fun updateData(transform: suspend (T) -> T): T {
            return dataStore.updateData(transform)
        }
    }
}

inline fun <reified T> getJsonSerializer(serializationStrategy: SerializationStrategy<T>, defaultValue: T, jsonSerializer: Json): OkioSerializer<T> {
    return object : OkioSerializer<T> {
        /**
         * DataStore falls back to this value when the file does not exist yet.
         */
        override val defaultValue: T
            get() = defaultValue

        override suspend fun readFrom(source: BufferedSource): T {
            // Reads the whole file as UTF-8 and decodes it with a serializer looked up for reified
            // T, not with the passed strategy.
            return jsonSerializer.decodeFromString(jsonSerializer.serializersModule.serializer<T>(), source.readUtf8())
        }

        override suspend fun writeTo(t: T, sink: BufferedSink) {
            // use closes the sink once the encoded JSON text is written.
            sink.use { bufferedSink -> bufferedSink.writeUtf8(jsonSerializer.encodeToString(serializationStrategy, t)) }
        }
    }
}
