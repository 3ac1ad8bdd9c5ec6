/*
 * Platform-supplied source of the app's files directory and external storage directory.
 */
package com.cytavia.kmm.commons.platform.context

import com.cytavia.kmm.commons.platform.file.File

interface IContext {
    val externalStorageDirectory: File
    val filesDir: File
}
