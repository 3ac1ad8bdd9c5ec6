/*
 * Holds library-wide settings as a singleton: an app name and two loggers, writable only through
 * init. Until init runs, the defaults apply and isInitialized stays false.
 */
package com.cytavia.kmm.commons.settings

import com.cytavia.logger.Logger
import com.cytavia.logger.LoggerImpl

object KmmSettings {

    var appName: String = "KMM Commons Lib"
        private set

    var logger: Logger = LoggerImpl()
        private set

    var indexedDbLogger: Logger = LoggerImpl()
        private set

    var isInitialized: Boolean = false
            private set

    fun init(appName: String, logger: Logger = LoggerImpl(), indexedDbLogger: Logger = LoggerImpl()) {
        this.appName = appName
        this.logger = logger
        this.indexedDbLogger = indexedDbLogger
        isInitialized = true

        logger.v("SAMPLECORP_COMMONS - SETTINGS - Lib settings initialized")
    }
}
