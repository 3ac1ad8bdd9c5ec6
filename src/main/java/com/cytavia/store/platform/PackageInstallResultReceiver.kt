/*
 * Handles package installer status broadcasts. When the user must confirm, it launches the
 * confirmation activity carried in the intent. Any other status becomes an AppInstallResult, which
 * is passed to PackageInstallAwaiter by session id.
 */
package com.cytavia.store.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import com.cytavia.store.model.install.AppInstallResult

class PackageInstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without a status counts as a plain failure, and a missing session id reads
        // as -1.
        val status = intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE)
        val sessionId = intent.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1)
        when (status) {
            PackageInstaller.STATUS_PENDING_USER_ACTION -> startConfirmIntent(context, intent)
            else -> {
                // With no session id there is no deferred to complete, so the result is dropped.
                if (sessionId < 0) return
                PackageInstallAwaiter.complete(sessionId, resultFor(status, intent))
            }
        }
    }

    private fun startConfirmIntent(context: Context, intent: Intent) {
        val confirmIntent = confirmIntent(intent) ?: return
        // The activity is started from a receiver context rather than an activity, so the new-task
        // flag is required.
        confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(confirmIntent)
    }

    /**
     * The typed getParcelableExtra overload exists only from API 33, so older versions fall back
     * to the deprecated untyped call.
     */
    private fun confirmIntent(intent: Intent): Intent? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
    } else {
        @Suppress("DEPRECATION")
        intent.getParcelableExtra(Intent.EXTRA_INTENT)
    }

    private fun resultFor(status: Int, intent: Intent): AppInstallResult {
        if (status == PackageInstaller.STATUS_SUCCESS) {
            return AppInstallResult.Success
        }
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE) ?: "Install failed"
        // The second argument is true only for STATUS_FAILURE_ABORTED. This separates an aborted
        // install from other failures.
        return AppInstallResult.Failed(message, status == PackageInstaller.STATUS_FAILURE_ABORTED)
    }
}
