/*
 * Wraps a platform IContext and forwards its files and external storage directories on each read.
 */
package com.cytavia.kmm.commons.platform.context

import com.cytavia.kmm.commons.platform.file.File

class Context(private val appContext: IContext) {
    val filesDir: File
        get() = appContext.filesDir
    val externalStorageDirectory: File
        get() = appContext.externalStorageDirectory

}
