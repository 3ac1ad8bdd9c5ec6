package com.cytavia.kmm.commons.platform.context

import com.cytavia.kmm.commons.platform.file.File

/**
 * Android side of the expected interface; implementers supply both directories as File.
 */
actual interface IContext {
    actual val externalStorageDirectory: File
    actual val filesDir: File
}
