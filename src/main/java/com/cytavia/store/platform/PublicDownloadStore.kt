/*
 * Copies an APK into the shared Downloads collection under a name from safeDownloadFileName. On
 * Android 10 and later it inserts a MediaStore download entry marked pending, streams the file
 * into it, then clears the pending flag. Earlier versions copy the file straight into the public
 * Downloads directory. The MediaStore path returns the display name, while the legacy path returns
 * the file's absolute path.
 */
package com.cytavia.store.platform

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import com.cytavia.store.model.install.safeDownloadFileName
import java.io.File
import java.io.FileInputStream
import kotlin.io.copyTo
import kotlin.io.use

internal object PublicDownloadStore {
    fun save(context: Context, apkFile: File, fileName: String): String {
        val displayName = safeDownloadFileName(fileName, "app.apk")
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            saveWithMediaStore(context, apkFile, displayName)
        } else {
            saveToLegacyDownloads(apkFile, displayName)
        }
    }

    private fun saveWithMediaStore(context: Context, apkFile: File, fileName: String): String {
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            put(MediaStore.Downloads.MIME_TYPE, "application/vnd.android.package-archive")
            // While IS_PENDING is 1, other apps do not see the entry as its bytes are being
            // written.
            put(MediaStore.Downloads.IS_PENDING, 1)
        }
        val resolver = context.contentResolver
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("Unable to save the APK to Downloads")
        val output = resolver.openOutputStream(uri)
            ?: throw IllegalStateException("Unable to write the APK to Downloads")

        // use closes both streams even if the copy throws.
        output.use { stream ->
            FileInputStream(apkFile).use { input -> input.copyTo(stream) }
        }
        // The values are cleared so that the update changes only the pending flag, which publishes
        // the finished file.
        values.clear()
        values.put(MediaStore.Downloads.IS_PENDING, 0)
        resolver.update(uri, values, null, null)
        return fileName
    }

    private fun saveToLegacyDownloads(apkFile: File, fileName: String): String {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!downloads.exists()) {
            downloads.mkdirs()
        }
        val destination = File(downloads, fileName)
        // With overwrite set, an existing file of the same name is replaced instead of copyTo
        // throwing FileAlreadyExistsException.
        apkFile.copyTo(destination, overwrite = true)
        return destination.absolutePath
    }
}
