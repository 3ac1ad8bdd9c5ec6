/*
 * Names the permissions callers can request; MANAGE_EXTERNAL_STORAGE is its single entry.
 */
package com.cytavia.kmm.commons.platform.permission.model

enum class Permission {
    MANAGE_EXTERNAL_STORAGE,
}
