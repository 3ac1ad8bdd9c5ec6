/*
 * Installs an APK through a PackageInstaller session and suspends until PackageInstallAwaiter
 * reports the result for that session, or copies a file to public downloads. installFromFile
 * checks the file, then commitSession creates a session, registers an awaiter for its id, streams
 * the APK in and commits with a broadcast PendingIntent aimed at PackageInstallResultReceiver that
 * carries the session id. A failure while writing or committing abandons the session and completes
 * the awaiter directly, so the caller gets a Failed result instead of waiting.
 */
package com.cytavia.store.platform

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import com.cytavia.store.StoreApplication
import com.cytavia.store.model.install.AppInstallResult
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AndroidAppInstaller : AppInstaller {

    override suspend fun installFromFile(
        filePath: String,
        appId: String,
    ): AppInstallResult = withContext(Dispatchers.IO) {
        val apkFile = File(filePath)
        // A missing path or a directory fails here, before any session is created.
        if (!apkFile.isFile) {
            return@withContext AppInstallResult.Failed("APK file is missing")
        }

        try {
            commitSession(apkFile, appId)
        } catch (throwable: Throwable) {
            AppInstallResult.Failed(throwable.message ?: "Install failed")
        }
    }

    override suspend fun saveToDownloads(
        filePath: String,
        fileName: String,
    ): String = withContext(Dispatchers.IO) {
        PublicDownloadStore.save(
            StoreApplication.context,
            File(filePath),
            fileName,
        )
    }

    private suspend fun commitSession(apkFile: File, appId: String): AppInstallResult {
        val context = StoreApplication.context
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL).apply {
            applySessionHints(appId = appId, hostPackageName = context.packageName)
        }

        val sessionId = installer.createSession(params)
        // Registered before commit, so the awaiter for this id exists before any result for it can
        // be reported.
        val result = PackageInstallAwaiter.register(sessionId)
        val session = installer.openSession(sessionId)

        try {
            writeApkToSession(session, apkFile)
            // commit returns at once; the outcome arrives later through the intent sender and is
            // awaited below.
            session.commit(installResultPendingIntent(context, sessionId).intentSender)
        } catch (throwable: Throwable) {
            // Report the failure through the awaiter so the await below resolves.
            session.abandon()
            PackageInstallAwaiter.complete(
                sessionId = sessionId,
                result = AppInstallResult.Failed(throwable.message ?: "Install failed"),
            )
        } finally {
            session.close()
        }

        return result.await()
    }

    private fun PackageInstaller.SessionParams.applySessionHints(
        appId: String,
        hostPackageName: String,
    ) {
        // setAppPackageName and setDontKillApp exist only from API 34, so older devices get no
        // hints.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return
        }

        setAppPackageName(appId)
        // Only a self-update asks the system not to kill the running app.
        if (appId == hostPackageName) {
            setDontKillApp(true)
        }
    }

    private fun writeApkToSession(session: PackageInstaller.Session, apkFile: File) {
        val fileLength = apkFile.length()
        apkFile.inputStream().use { input ->
            session.openWrite("package", 0, fileLength).use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                }
                // fsync flushes the written bytes to storage before the session is committed.
                session.fsync(output)
            }
        }
    }

    private fun installResultPendingIntent(
        context: Context,
        sessionId: Int,
    ): PendingIntent {
        val intent = Intent(context, PackageInstallResultReceiver::class.java).apply {
            action = ACTION_INSTALL_COMPLETE
            putExtra(PackageInstaller.EXTRA_SESSION_ID, sessionId)
        }
        // Using the session id as request code keeps one PendingIntent per session, since
        // FLAG_UPDATE_CURRENT would otherwise overwrite the extras of a shared one; FLAG_MUTABLE
        // lets the installer add its status extras.
        return PendingIntent.getBroadcast(
            context,
            sessionId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
    }

    companion object {
        internal const val ACTION_INSTALL_COMPLETE = "com.cytavia.store.INSTALL_COMPLETE"
        private const val BUFFER_SIZE = 64 * 1024
    }
}
