/*
 * Contract for turning a stored value of type T into bytes and back over the platform streams,
 * with a fallback value.
 */
package com.cytavia.kmm.commons.platform.datastore.model

import com.cytavia.kmm.commons.platform.io.InputStream
import com.cytavia.kmm.commons.platform.io.OutputStream

interface DataStoreStorageSerializer<T> {

    suspend fun readFrom(ins: InputStream): T
    suspend fun writeTo(t: T, out: OutputStream)

    val defaultValue: T

}
