/*
 * Groups four constant string labels: one naming the library and three naming subsystem areas.
 */
package com.cytavia.kmm.commons.constants

object ConstantsLogger {
    const val LIB_NAME = "CYTAVIA_COMMONS"
    const val SETTINGS = "SETTINGS"
    const val DATA_STORE = "DATA_STORE"
    const val FILE_SYSTEM = "FILE_SYSTEM"
}
