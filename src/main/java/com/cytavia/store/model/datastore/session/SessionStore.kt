/*
 * Builds a session store that lives in a file. The companion factory creates an androidx DataStore
 * over Okio storage, which keeps SessionData as UTF-8 JSON under the app's files directory, with
 * the password encrypted by a key in the Android Keystore. It
 * then wraps that store in the platform DataStore interface and passes it to BaseStore, with an
 * empty SessionData as the default. Each read decodes the whole file, and each write replaces it
 * with the newly encoded value.
 */
package com.cytavia.store.model.datastore.session

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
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
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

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
                            // propagates out of readFrom. The password is stored encrypted.
                            override suspend fun readFrom(source: BufferedSource): SessionData =
                                json.decodeFromString<SessionData>(source.readUtf8())
                                    .let { it.copy(password = decryptPassword(it.password)) }

                            override suspend fun writeTo(t: SessionData, sink: BufferedSink) {
                                // The use call closes the sink once the encoded JSON is written.
                                sink.use {
                                    it.writeUtf8(json.encodeToString(strategy, t.copy(password = encryptPassword(t.password))))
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

private const val PASSWORD_KEY_ALIAS = "store_session_password"
private const val PASSWORD_CIPHER = "AES/GCM/NoPadding"
private const val GCM_IV_BYTES = 12

/** The AES key that encrypts the stored password; it lives in the Android Keystore and never leaves it. */
private fun passwordKey(): SecretKey {
    val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    (keyStore.getKey(PASSWORD_KEY_ALIAS, null) as SecretKey?)?.let { return it }
    return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore").apply {
        init(
            KeyGenParameterSpec.Builder(PASSWORD_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
    }.generateKey()
}

/** Base64 of the IV followed by the AES-GCM ciphertext; an empty password stays empty. */
internal fun encryptPassword(password: String): String {
    if (password.isEmpty()) return password
    val cipher = Cipher.getInstance(PASSWORD_CIPHER).apply { init(Cipher.ENCRYPT_MODE, passwordKey()) }
    return Base64.encodeToString(cipher.iv + cipher.doFinal(password.encodeToByteArray()), Base64.NO_WRAP)
}

/** Reverses [encryptPassword]; a password written before it was encrypted is read as it stands. */
private fun decryptPassword(stored: String): String = if (stored.isEmpty()) stored else runCatching {
    val bytes = Base64.decode(stored, Base64.NO_WRAP)
    val cipher = Cipher.getInstance(PASSWORD_CIPHER)
    cipher.init(Cipher.DECRYPT_MODE, passwordKey(), GCMParameterSpec(128, bytes, 0, GCM_IV_BYTES))
    cipher.doFinal(bytes, GCM_IV_BYTES, bytes.size - GCM_IV_BYTES).decodeToString()
}.getOrDefault(stored)
