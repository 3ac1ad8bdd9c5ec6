package com.cytavia.store

import com.cytavia.store.constants.StoreMediaPaths
import com.cytavia.store.model.api.auth.AuthErrorDto
import com.cytavia.store.model.api.auth.authErrorUserMessage
import com.cytavia.store.model.install.InstalledPackageVersion
import com.cytavia.store.model.install.StoreDownloadPhase
import com.cytavia.store.model.install.StoreDownloadProgress
import com.cytavia.store.model.install.StoreInstallAction
import com.cytavia.store.model.install.parseContentDispositionFileName
import com.cytavia.store.model.install.safeDownloadFileName
import com.cytavia.store.model.install.storeInstallAction
import org.junit.Assert.assertEquals
import org.junit.Test

/** The rules the install, download, gallery and sign-in jobs rest on. */
class StoreRulesTest {
    @Test
    fun installActionComparesCodesThenNames() {
        assertEquals(StoreInstallAction.INSTALL, storeInstallAction(5, "1.2", null))
        assertEquals(StoreInstallAction.UPDATE, storeInstallAction(5, "1.2", InstalledPackageVersion(4, "1.9")))
        assertEquals(StoreInstallAction.UPDATE, storeInstallAction(5, "1.2", InstalledPackageVersion(5, "1.2b")))
        assertEquals(StoreInstallAction.UP_TO_DATE, storeInstallAction(5, "1.2", InstalledPackageVersion(5, "1.2")))
        assertEquals(StoreInstallAction.UP_TO_DATE, storeInstallAction(5, "1.2", InstalledPackageVersion(6, "0.1")))
    }

    @Test
    fun downloadPercentIsClampedAndZeroWithoutATotal() {
        assertEquals(25, StoreDownloadProgress("a", 512, 2048, StoreDownloadPhase.DOWNLOADING).percent)
        assertEquals(100, StoreDownloadProgress("a", 4096, 2048, StoreDownloadPhase.DOWNLOADING).percent)
        assertEquals(0, StoreDownloadProgress("a", 512, 0, StoreDownloadPhase.DOWNLOADING).percent)
    }

    @Test
    fun downloadFileNamesAreSafeAndFallBack() {
        assertEquals("a_b.apk", safeDownloadFileName("../dir/a b.apk", "x.apk"))
        assertEquals("x.apk", safeDownloadFileName("  ", "x.apk"))
        assertEquals("app 1.apk", parseContentDispositionFileName("attachment; filename=\"app 1.apk\""))
        assertEquals("app.apk", parseContentDispositionFileName("attachment; filename=app.apk; size=3"))
        assertEquals("", parseContentDispositionFileName(""))
    }

    @Test
    fun galleryPositionsPutTheBannerFirst() {
        assertEquals(
            listOf("/store/apps/a/media/banner", "/store/apps/a/media/screenshot/1"),
            StoreMediaPaths.galleryPaths("a", hasBanner = true, screenshotCount = 1),
        )
        assertEquals(5, StoreMediaPaths.galleryPaths("a", hasBanner = false, screenshotCount = 8).size)
        assertEquals(2, StoreMediaPaths.galleryIndexForScreenshot(hasBanner = true, screenshotIndex = 2))
        assertEquals(0, StoreMediaPaths.galleryIndexForScreenshot(hasBanner = false, screenshotIndex = 1))
    }

    @Test
    fun authErrorsPreferTheServersMessageAndFoldUnverifiedEmails() {
        val unverified = "Verify your email before signing in. Check your inbox for the confirmation link."
        assertEquals(unverified, authErrorUserMessage(AuthErrorDto("EMAIL_NOT_VERIFIED", "x"), "fallback"))
        assertEquals(unverified, authErrorUserMessage(AuthErrorDto(null, "E-mail não verificado"), "fallback"))
        assertEquals("Invalid email or password", authErrorUserMessage(AuthErrorDto("X", "Invalid email or password"), "fallback"))
        assertEquals("fallback", authErrorUserMessage(null, "fallback"))
    }
}
