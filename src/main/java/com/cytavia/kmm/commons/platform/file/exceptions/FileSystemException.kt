/*
 * Base file system error carrying the failing file, an optional second file and a reason, all
 * folded into its message.
 */
package com.cytavia.kmm.commons.platform.file.exceptions

import com.cytavia.exceptions.IOException
import com.cytavia.kmm.commons.platform.file.File

open class FileSystemException(val file: File, val other: File? = null, val reason: String? = null) :
    IOException(constructMessage(file, other, reason))
