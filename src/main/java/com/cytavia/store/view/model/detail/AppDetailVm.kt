/*
 * Backs the app detail screen. It loads the app and its latest version for the current platform
 * from the store API, works out the installed version, and starts installs through the install
 * runner. Everything is merged into one UI state flow. Progress and outcomes for this appId also
 * come from the shared download tracker, and both install paths end in applyOutcome. Installed
 * versions are written to the local installed-apps store, which resolveInstalled reads off Android
 * when the system lookup finds nothing.
 */
package com.cytavia.store.view.model.detail

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytavia.store.model.api.store.latestVersionFor
import com.cytavia.store.model.datastore.installed.InstalledAppRecord
import com.cytavia.store.model.install.InstalledPackageVersion
import com.cytavia.store.model.install.StoreDownloadPhase
import com.cytavia.store.model.install.StoreDownloadProgress
import com.cytavia.store.model.install.StoreDownloadRequest
import com.cytavia.store.model.install.StoreDownloadTracker
import com.cytavia.store.model.install.StoreInstallAction
import com.cytavia.store.model.install.StoreInstallOutcome
import com.cytavia.store.platform.InstalledPackageLookup
import com.cytavia.store.platform.StoreInstallRunner
import com.cytavia.store.services.DataStoreService
import com.cytavia.store.services.StoreApiService
import com.cytavia.store.storePlatform
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AppDetailVm(
  private val appId: String,
  private val apiService: StoreApiService,
  private val dataStoreService: DataStoreService,
  private val packageLookup: InstalledPackageLookup,
  private val installRunner: StoreInstallRunner,
  private val downloadTracker: StoreDownloadTracker,
) : ViewModel() {

  private val _uiState = MutableStateFlow(AppDetailUiState())
  val uiState: StateFlow<AppDetailUiState> = _uiState.asStateFlow()

  /**
   * The download collectors are started before load, so progress for this app is mirrored from the
   * start and is not missed while the network request runs.
   */
  init {
    observeDownload()
    load()
  }

  fun load() {
    viewModelScope.launch {
      // This is a snapshot of a download for this app that is already running, taken before the
      // fetch. It is merged into the loaded state so the screen shows the running install instead
      // of an idle install button.
      val activeDownload = downloadTracker.progress.value?.takeIf { it.appId == appId }
      _uiState.value = _uiState.value.copy(isLoading = true, errorMessage = null)
      runCatching {
        val platform = storePlatform()
        val detail = apiService.getApp(appId)
        val version = detail.latestVersionFor(platform)
        val installed = resolveInstalled()

        // Writing the version that was found keeps the local installed-apps store in step with
        // what the system or the store reports.
        if (installed != null) {
          persistInstalled(installed.versionCode, installed.versionName)
        }

        // The state is read again here, not captured earlier, so progress that the collectors
        // wrote during the fetch is kept. isInstalling stays true if either the snapshot or the
        // current state says a download is active.
        _uiState.value = _uiState.value.copy(
          detail = detail,
          platformVersion = version,
          installedVersionCode = installed?.versionCode,
          installedVersionName = installed?.versionName,
          isLoading = false,
          isInstalling = activeDownload != null || _uiState.value.isInstalling,
          downloadPercent = if (activeDownload != null) activeDownload.determinatePercent() else _uiState.value.downloadPercent,
          downloadPhase = activeDownload?.phase ?: _uiState.value.downloadPhase,
        )
      }.onFailure { e ->
        _uiState.value = _uiState.value.copy(
          isLoading = false,
          errorMessage = e.message ?: "Failed to load app",
        )
      }
    }
  }

  fun refreshInstalled() {
    viewModelScope.launch {
      val installed = resolveInstalled()
      _uiState.value = _uiState.value.copy(
        installedVersionCode = installed?.versionCode,
        installedVersionName = installed?.versionName,
      )
    }
  }

  /**
   * The guards run in order. A missing platform version sets an error, while a running install, an
   * UP_TO_DATE action or missing detail return silently without launching anything.
   */
  fun install() {
    val version = _uiState.value.platformVersion
    if (version == null) {
      _uiState.value = _uiState.value.copy(errorMessage = "No version for this platform")
      return
    }
    if (_uiState.value.isInstalling) return
    if (_uiState.value.installAction == StoreInstallAction.UP_TO_DATE) {
      return
    }

    val detail = _uiState.value.detail ?: return
    viewModelScope.launch {
      // The percent starts at 0 only when the size is known. For example, sizeBytes 0 gives null,
      // so the progress shows as indeterminate from the start.
      _uiState.value = _uiState.value.copy(
        isInstalling = true,
        downloadPercent = if (version.sizeBytes > 0) 0 else null,
        downloadPhase = StoreDownloadPhase.DOWNLOADING,
        errorMessage = null,
        showInstallTutorial = false,
        tutorialApkPath = null,
      )

      // start suspends until the install ends, and its outcome goes through the same applyOutcome
      // used by the tracker's outcome stream.
      val outcome = installRunner.start(
        StoreDownloadRequest(
          appId = appId,
          versionId = version.id,
          versionCode = version.versionCode,
          versionName = version.versionName,
          appName = detail.name,
          fileName = version.fileName,
          mimeType = version.mimeType ?: "application/vnd.android.package-archive",
          sizeBytes = version.sizeBytes,
        )
      )
      applyOutcome(outcome)
    }
  }

  fun dismissTutorial() {
    _uiState.value = _uiState.value.copy(
      showInstallTutorial = false,
      tutorialApkPath = null,
    )
  }

  /**
   * Two collectors run for the whole life of the ViewModel. Null progress and events for other
   * appIds are ignored, and each matching progress event marks the screen as installing and clears
   * any error.
   */
  private fun observeDownload() {
    viewModelScope.launch {
      downloadTracker.progress.collect { progress ->
        if (progress == null || progress.appId != appId) return@collect
        _uiState.value = _uiState.value.copy(
          isInstalling = true,
          downloadPercent = progress.determinatePercent(),
          downloadPhase = progress.phase,
          errorMessage = null,
        )
      }
    }
    viewModelScope.launch {
      downloadTracker.outcomes.collect { outcome ->
        if (outcome.appId != appId) return@collect
        applyOutcome(outcome)
      }
    }
  }

  /**
   * This launches its own coroutine because the Installed branch calls suspend functions. Every
   * branch clears isInstalling, downloadPercent and downloadPhase.
   */
  private fun applyOutcome(outcome: StoreInstallOutcome) {
    viewModelScope.launch {
      when (outcome) {
        is StoreInstallOutcome.Installed -> {
          persistInstalled(outcome.versionCode, outcome.versionName)
          // On Android, resolveInstalled returns only the system lookup, so a null result there
          // falls back to the version named in the outcome.
          val installed = resolveInstalled() ?: InstalledPackageVersion(
            outcome.versionCode,
            outcome.versionName,
          )
          _uiState.value = _uiState.value.copy(
            installedVersionCode = installed.versionCode,
            installedVersionName = installed.versionName,
            isInstalling = false,
            downloadPercent = null,
            downloadPhase = null,
            showInstallTutorial = false,
            tutorialApkPath = null,
          )
        }

        is StoreInstallOutcome.SavedToDownloads -> {
          _uiState.value = _uiState.value.copy(
            isInstalling = false,
            downloadPercent = null,
            downloadPhase = null,
            showInstallTutorial = true,
            tutorialApkPath = outcome.displayPath,
          )
        }

        is StoreInstallOutcome.Failed -> {
          _uiState.value = _uiState.value.copy(
            isInstalling = false,
            downloadPercent = null,
            downloadPhase = null,
            errorMessage = outcome.message,
          )
        }
      }
    }
  }

  /**
   * Returns null for indeterminate progress so the UI can show an indeterminate bar. Otherwise it
   * passes percent through.
   */
  private fun StoreDownloadProgress.determinatePercent(): Int? =
    when {
      !isDeterminate -> null
      else -> percent
    }

  /**
   * The system package lookup comes first. On "android" its result is returned even when null, so
   * local records are never used there. On other platforms a stored record for this appId and
   * platform is used only when the system lookup finds nothing.
   */
  private suspend fun resolveInstalled(): InstalledPackageVersion? {
    val systemVersion = packageLookup.installedVersion(appId)
    if (storePlatform() == "android") {
      return systemVersion
    }

    if (systemVersion != null) {
      return systemVersion
    }

    // Outside Android, fall back to the locally recorded install.
    val desktopRecord = dataStoreService.getInstalledAppsStore()
      .load()
      .find(appId, storePlatform())

    return desktopRecord?.let {
      InstalledPackageVersion(
        versionCode = it.versionCode,
        versionName = it.versionName,
      )
    }
  }

  /**
   * The record is tagged with the current platform so that find(appId, storePlatform()) in
   * resolveInstalled can match it.
   */
  private suspend fun persistInstalled(versionCode: Int, versionName: String) {
    dataStoreService.getInstalledAppsStore().update { current ->
      current.upsert(
        InstalledAppRecord(
          appId = appId,
          versionCode = versionCode,
          versionName = versionName,
          platform = storePlatform(),
        )
      )
    }
  }
}
