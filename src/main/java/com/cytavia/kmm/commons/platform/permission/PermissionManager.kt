/*
 * Checks and requests the all-files-access permission by sending the user to a system settings
 * screen and reporting the outcome later. requestPermission stores the caller's listener in a
 * mutex-guarded map keyed by permission, then opens the settings screen. onScreenResumed rechecks
 * every stored permission, reports to its listener and clears the entry. The host must therefore
 * call onScreenResumed when its screen resumes, or pending listeners are never called. Both
 * methods run on the main dispatcher and return their Job.
 */
package com.cytavia.kmm.commons.platform.permission

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import com.cytavia.kmm.commons.platform.buildconfig.BuildConfig
import com.cytavia.kmm.commons.platform.permission.model.Permission
import com.cytavia.kmm.commons.platform.permission.model.PermissionListener

import java.util.EnumMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PermissionManager(
    private val context: Context,
    private val buildConfig: BuildConfig
) {

    private val permissionListenersMutex = Mutex()

    /**
     * Holds at most one pending listener per permission. A second request made before resume
     * replaces the first listener, which is then never called.
     */
    private val permissionListeners = EnumMap<Permission, PermissionListener>(Permission::class.java)

    private val mainScope = CoroutineScope(Dispatchers.Main)

    fun hasPermission(permission: Permission): Boolean {
        return when (permission) {
            Permission.MANAGE_EXTERNAL_STORAGE -> {
                // Below Android R this permission counts as not granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    hasAppOpPermission(context, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                } else {
                    false
                }
            }
        }
    }

    /**
     * Solicita permissão. O resultado é entregue ao listener.
     */
    fun requestPermission(permission: Permission, listener: PermissionListener): Job {
        return mainScope.launch {
            println("requestPermission")
            // If the permission is already granted, the listener gets true at once and no entry is
            // stored.
            if (hasPermission(permission)) {
                listener.onResult(true)
            } else {
                when (permission) {
                    Permission.MANAGE_EXTERNAL_STORAGE -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                // The listener is stored before the settings screen opens, so the
                                // resume that follows the user's return can find it.
                                permissionListenersMutex.withLock {
                                    permissionListeners[permission] = listener
                                }
                                requestManageFilesPermission(context)
                            } catch (e: Throwable) {
                                permissionListenersMutex.withLock {
                                    permissionListeners.remove(permission)
                                }
                                throw e
                            }
                        } else {
                            throw Error("Permission pending implementation")
                        }
                    }
                }
            }
        }
    }

    fun onScreenResumed() : Job {
        return mainScope.launch {
            println("onScreenResumed")
            permissionListenersMutex.withLock {
                // Removing through the iterator as each entry is handled means every listener is
                // called once and the map ends empty.
                val iterator = permissionListeners.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    val key = entry.key
                    val listener = entry.value
                    listener.onResult(
                        hasPermission(key)
                    )
                    iterator.remove()
                }
            }
        }
    }

    private fun requestManageFilesPermission(context: Context) {
        // The package URI opens the settings screen on this app's own toggle.
        val uri = Uri.parse("package:" +  buildConfig.applicationId)
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
        if (context is Activity) {
            context.startActivity(intent)
        } else {
            throw Error("Context must be instanceof activity")
        }
    }

    private fun hasAppOpPermission(
        context: Context,
        permission: String,
        packageName: String = context.packageName,
        packageManager: PackageManager = context.packageManager
    ): Boolean {
        val appOpsManager =
            context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val applicationInfo =
            packageManager.getApplicationInfo(packageName, 0)
        // The !! throws if the permission has no matching app op.
        val op: String = AppOpsManager.permissionToOp(permission)!!
        val mode = appOpsManager.unsafeCheckOpNoThrow(
            op,
            applicationInfo.uid, packageName
        )
        // MODE_DEFAULT means the op defers to the normal permission grant, so the manifest
        // permission check decides. Any other mode is granted only when it is MODE_ALLOWED.
        return if (mode == AppOpsManager.MODE_DEFAULT) {
            context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
        } else {
            mode == AppOpsManager.MODE_ALLOWED
        }
    }
}
