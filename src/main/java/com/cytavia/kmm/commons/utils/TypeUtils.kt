/*
 * Reports whether the reified type argument is Unit by comparing KClass instances.
 */
package com.cytavia.kmm.commons.utils

object TypeUtils {
    inline fun <reified T> isUnit(): Boolean {
        return T::class == Unit::class
    }
}
