/*
 * Single-method callback, usable as a lambda, told whether the permission is held.
 */
package com.cytavia.kmm.commons.platform.permission.model

fun interface PermissionListener {
    fun onResult(hasPermission: Boolean)
}
