/*
 * Builds a platform Context whose file roots come from Android: filesDir from the running
 * StoreApplication's context and externalStorageDirectory from Environment. Both are getters, so
 * each read queries the current value.
 */
package com.cytavia.store.utils.platform

import android.os.Environment
import com.cytavia.kmm.commons.platform.context.Context
import com.cytavia.kmm.commons.platform.context.IContext
import com.cytavia.kmm.commons.platform.file.File
import com.cytavia.store.StoreApplication

/** Android implementation — pulls paths from the running [StoreApplication]. */
fun getAppContext(): Context = Context(
    object : IContext {
        override val filesDir: File
            get() = File(StoreApplication.context.filesDir.absolutePath)

        override val externalStorageDirectory: File
            get() = File(Environment.getExternalStorageDirectory().absolutePath)
    },
)
