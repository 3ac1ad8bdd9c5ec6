/*
 * Serializable root value of the cookie DataStore; an absent cookies field decodes to an empty
 * list, the same state empty() returns.
 */
package com.cytavia.store.model.datastore.cookies

import kotlinx.serialization.Serializable

/**
 * Корневая модель для хранения cookies в DataStore.
 * Содержит список сохранённых cookies.
 */
@Serializable
data class CookiesData(
    val cookies: List<StoredCookie> = emptyList()
) {
    companion object {
        /**
         * Создаёт пустой объект CookiesData
         */
        fun empty(): CookiesData = CookiesData()
    }
}
