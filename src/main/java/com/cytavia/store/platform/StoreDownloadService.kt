/*
 * Runs as a foreground Android service that downloads one app version's APK into the cache, tries
 * to install it, and copies it to Downloads when the install fails without being cancelled.
 * Callers use start, which packs a request into intent extras; onStartCommand rebuilds it with
 * toRequest, goes foreground under a per-app notification id and runs the job on an IO coroutine
 * scope. Progress and final outcomes go to the shared tracker, while the notifier mirrors them in
 * the notification. Both exits from a start command release StoreDownloadLock: the
 * unreadable-intent path and the job's finally block.
 */
package com.cytavia.store.platform

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.cytavia.store.model.install.AppInstallResult
import com.cytavia.store.model.install.StoreDownloadPhase
import com.cytavia.store.model.install.StoreDownloadProgress
import com.cytavia.store.model.install.StoreDownloadRequest
import com.cytavia.store.model.install.StoreDownloadTracker
import com.cytavia.store.model.install.StoreInstallOutcome
import com.cytavia.store.model.install.safeDownloadFileName
import com.cytavia.store.services.StoreApiService
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class StoreDownloadService : Service() {

    private val apiService: StoreApiService by inject()
    private val tracker: StoreDownloadTracker by inject()
    private val appInstaller: AppInstaller by inject()

    /**
     * SupervisorJob keeps one job's failure from cancelling jobs for other apps in the same scope;
     * IO suits the blocking file writes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set in onCreate, which the system runs before any onStartCommand.
     */
    private lateinit var notifier: StoreDownloadNotifier

    override fun onCreate() {
        super.onCreate()
        notifier = StoreDownloadNotifier(applicationContext)
    }

    /**
     * Started-only service, so binding is refused.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val request = intent.toRequest()
        // A null intent or one lacking the app or version id starts no job, so nothing else would
        // free the lock; it is released here.
        if (request == null) {
            StoreDownloadLock.release()
            stopSelf(startId)
            return START_NOT_STICKY
        }

        val notificationId = notificationIdFor(request.appId)
        // Must happen before launching the job, because a service started with
        // startForegroundService has to call startForeground promptly.
        startAsForeground(notificationId, request)

        // stopSelf(startId) stops the service only if no newer start command has arrived, so a
        // finishing job does not end a later one's service lifetime.
        scope.launch {
            try {
                runDownloadAndInstall(request, notificationId)
            } finally {
                // Order matters: the foreground state is dropped and the lock freed before
                // stopSelf, so a cancelled or failed job never leaves the lock held. The
                // notification is detached, not removed: every path has already cancelled it
                // except a save to Downloads, whose notice stays for the user.
                stopForeground(STOP_FOREGROUND_DETACH)
                StoreDownloadLock.release()
                stopSelf(startId)
            }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Cancelling the scope makes running jobs throw, so their finally blocks still release the
        // lock.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Any throwable from download, install or save becomes a Failed outcome, using "Install
     * failed" when it has no message, and the progress notification is removed.
     */
    private suspend fun runDownloadAndInstall(request: StoreDownloadRequest, notificationId: Int) {
        val file = cacheApkFile(request)
        try {
            downloadToFile(request, file, notificationId)
            installOrFallback(request, file, notificationId)
        } catch (throwable: Throwable) {
            tracker.emitOutcome(
                StoreInstallOutcome.Failed(request.appId, throwable.message ?: "Install failed"),
            )
            notifier.cancel(notificationId)
        }
    }

    private suspend fun downloadToFile(
        request: StoreDownloadRequest,
        apkFile: File,
        notificationId: Int,
    ) {
        // RandomAccessFile in "rw" mode does not truncate, so without this delete a longer
        // leftover file would keep stale trailing bytes after the new content.
        if (apkFile.exists()) apkFile.delete()
        // A zero-byte entry is shown before the first chunk arrives; totalBytes is 0 when the
        // request carried no size.
        tracker.setProgress(
            StoreDownloadProgress(
                appId = request.appId,
                bytesRead = 0L,
                totalBytes = request.sizeBytes,
                phase = StoreDownloadPhase.DOWNLOADING,
            ),
        )
        // Each chunk is appended at the current file pointer in arrival order; use closes the file
        // even when the download throws.
        RandomAccessFile(apkFile, "rw").use { out ->
            val downloaded = apiService.downloadVersion(
                request.appId,
                request.versionId,
                request.sizeBytes,
                onBytes = { buffer, length -> out.write(buffer, 0, length) },
                onProgress = { read, total ->
                    val progress = StoreDownloadProgress(
                        appId = request.appId,
                        bytesRead = read,
                        totalBytes = total,
                        phase = StoreDownloadPhase.DOWNLOADING,
                    )
                    tracker.setProgress(progress)
                    publishDownloadProgress(request.appName, notificationId, progress)
                },
            )
        }
    }

    private suspend fun installOrFallback(
        request: StoreDownloadRequest,
        apkFile: File,
        notificationId: Int,
    ) {
        // The install phase reports the full size as read, so observers show a complete bar.
        tracker.setProgress(
            StoreDownloadProgress(
                appId = request.appId,
                bytesRead = request.sizeBytes,
                totalBytes = request.sizeBytes,
                phase = StoreDownloadPhase.INSTALLING,
            ),
        )
        notifier.notify(notificationId, notifier.installingNotification(request.appName))

        when (val installResult = appInstaller.installFromFile(apkFile.absolutePath, request.appId)) {
            is AppInstallResult.Success -> {
                notifier.cancel(notificationId)
                tracker.emitOutcome(
                    StoreInstallOutcome.Installed(
                        appId = request.appId,
                        versionCode = request.versionCode,
                        versionName = request.versionName,
                    ),
                )
            }
            else -> {
                // Every result that is not Success is handled as Failed here.
                val failed = installResult as AppInstallResult.Failed
                // A cancelled install ends as a failure with no fallback; any other failure keeps
                // the APK by saving it to Downloads for a manual install.
                if (failed.cancelled) {
                    notifier.cancel(notificationId)
                    tracker.emitOutcome(StoreInstallOutcome.Failed(request.appId, failed.message))
                } else {
                    saveToDownloads(request, apkFile, notificationId)
                }
            }
        }
    }

    private suspend fun saveToDownloads(
        request: StoreDownloadRequest,
        apkFile: File,
        notificationId: Int,
    ) {
        tracker.setProgress(
            StoreDownloadProgress(
                appId = request.appId,
                bytesRead = request.sizeBytes,
                totalBytes = request.sizeBytes,
                phase = StoreDownloadPhase.SAVING_TO_DOWNLOADS,
            ),
        )
        val savedUri = appInstaller.saveToDownloads(apkFile.absolutePath, request.fileName)
        // This completed notice replaces the progress one and is not cancelled, so the later
        // detach in onStartCommand leaves it visible.
        notifier.notify(notificationId, notifier.completedManualNotification(request.appName))
        tracker.emitOutcome(StoreInstallOutcome.SavedToDownloads(request.appId, savedUri))
    }

    private fun publishDownloadProgress(
        appName: String,
        notificationId: Int,
        progress: StoreDownloadProgress,
    ) {
        // Without a known total, the notifier's throttle is asked with -1 and an indeterminate bar
        // is shown.
        if (!progress.isDeterminate) {
            // -1 stands for an unknown percentage
            if (notifier.shouldPublishProgress(-1)) {
                notifier.notify(notificationId, notifier.indeterminateProgressNotification(appName))
            }
            return
        }
        // Only percents the notifier accepts are posted, which limits notification updates during
        // a fast download.
        if (notifier.shouldPublishProgress(progress.percent)) {
            notifier.notify(notificationId, notifier.progressNotification(appName, progress.percent))
        }
    }

    private fun startAsForeground(notificationId: Int, request: StoreDownloadRequest) {
        // A positive size starts a determinate bar at 0%; a size of 0, the default when the extra
        // is missing, starts an indeterminate one.
        val notification: Notification = if (request.sizeBytes > 0) {
            notifier.progressNotification(request.appName, 0)
        } else {
            notifier.indeterminateProgressNotification(request.appName)
        }
        // From Android 14 a foreground service type must be given, here data sync; older versions
        // use the untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(
                this,
                notificationId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
            )
        } else {
            startForeground(notificationId, notification)
        }
    }

    private fun cacheApkFile(request: StoreDownloadRequest): File {
        // mkdirs is harmless if the folder already exists.
        val dir = File(cacheDir, "store-installs").apply { mkdirs() }
        // The requested name goes through safeDownloadFileName with "<appId>.apk" as fallback,
        // e.g. "demo.apk" for app id "demo"; the same name maps to the same path, and
        // downloadToFile deletes any earlier file there.
        val fileName = safeDownloadFileName(request.fileName, "${request.appId}.apk")
        return File(dir, fileName)
    }

    companion object {
        fun start(context: Context, request: StoreDownloadRequest) {
            val intent = Intent(context, StoreDownloadService::class.java).apply {
                putExtra(StoreDownloadExtras.APP_ID, request.appId)
                putExtra(StoreDownloadExtras.VERSION_ID, request.versionId)
                putExtra(StoreDownloadExtras.VERSION_CODE, request.versionCode)
                putExtra(StoreDownloadExtras.VERSION_NAME, request.versionName)
                putExtra(StoreDownloadExtras.APP_NAME, request.appName)
                putExtra(StoreDownloadExtras.FILE_NAME, request.fileName)
                putExtra(StoreDownloadExtras.MIME_TYPE, request.mimeType)
                putExtra(StoreDownloadExtras.SIZE_BYTES, request.sizeBytes)
            }
            // startForegroundService obliges the service to call startForeground, which
            // startAsForeground does.
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * The hash is masked to 15 bits and offset: a hash of -1 gives 32767 + 41000 = 73767, so
         * ids fall in 41000..73767, and two app ids can share one.
         */
        fun notificationIdFor(appId: String): Int =
            (appId.hashCode() and 0x7fff) + 41000
    }
}

/**
 * Returns null unless both the app id and the version id are present; the "?: return null" inside
 * the argument list exits the whole function. Other fields default to 0, empty strings or the APK
 * MIME type.
 */
fun Intent?.toRequest(): StoreDownloadRequest? {
    if (this == null) return null
    val appId = getStringExtra(StoreDownloadExtras.APP_ID) ?: return null
    return StoreDownloadRequest(
        appId = appId,
        versionId = getStringExtra(StoreDownloadExtras.VERSION_ID) ?: return null,
        versionCode = getIntExtra(StoreDownloadExtras.VERSION_CODE, 0),
        versionName = getStringExtra(StoreDownloadExtras.VERSION_NAME) ?: "",
        appName = getStringExtra(StoreDownloadExtras.APP_NAME) ?: "",
        fileName = getStringExtra(StoreDownloadExtras.FILE_NAME) ?: "",
        mimeType = getStringExtra(StoreDownloadExtras.MIME_TYPE) ?: "application/vnd.android.package-archive",
        sizeBytes = getLongExtra(StoreDownloadExtras.SIZE_BYTES, 0L),
    )
}
