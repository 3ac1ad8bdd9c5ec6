/*
 * Runs whole user journeys through the launched app: sign-up, sign-in and sign-out, session
 * restore, the app detail page, installs, settings, and a localised screen, together with a few
 * direct checks on the cookie store and the R ids. AppHarness starts the app and creates accounts,
 * and Koin is stopped after each test so every launch starts fresh. Installs run
 * StoreDownloadService by hand. With DeferredCommit in place, the test itself answers the
 * installer's commit. Several checks read the app's DataStore JSON files under filesDir directly.
 */
package com.cytavia.store

import android.content.IntentSender
import android.content.Intent
import android.content.pm.PackageInstaller
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.cytavia.store.model.datastore.session.SessionData
import com.cytavia.store.model.datastore.session.encryptPassword
import com.cytavia.store.platform.StoreDownloadService
import com.cytavia.store.services.DataStoreService
import com.cytavia.store.services.PersistedCookiesStorage
import com.cytavia.store.utils.JsonUtils
import io.ktor.http.Cookie
import io.ktor.http.Url
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPackageInstaller
import java.io.File

/** The app's jobs, through its real screens, view models and services, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class StoreFlowTest {
    /**
     * The empty rule launches nothing, so each test starts the activity through harness.launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val harness = AppHarness(compose)

    /**
     * Koin's global context would otherwise outlive the test, and the next launch could not start
     * its own.
     */
    @After
    fun tearDown() = stopKoin()

    /** Signs a new user in with the permissions an install asks for granted, and opens [app]. */
    private fun openAppWithInstallsAllowed(app: String, shownText: String) = harness.launch().also {
        // Notification and install permissions are granted before sign-in, so the install path
        // does not stop to ask for them.
        shadowOf(harness.app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        shadowOf(harness.app.packageManager).setCanRequestPackageInstalls(true)
        harness.signIn(AppHarness.newUser())
        harness.click(app)
        harness.waitForText(shownText)
    }

    /**
     * Starts the service the runner asked for, as Android would. Robolectric's installer answers a
     * commit at once without a status, which the app reads as a failure; with [DeferredCommit] the
     * test answers as the system does.
     */
    private fun runDownloadService(installSucceeds: Boolean = false) {
        // This takes the service intent the app started. Robolectric queues it instead of running
        // the service.
        val intent = shadowOf(harness.app).nextStartedService
        // The service is created and sent one start command, with flags 0 and start id 1.
        Robolectric.buildService(StoreDownloadService::class.java, intent).create().startCommand(0, 1)
        if (!installSucceeds) return
        // This waits until DeferredCommit has stored the installer's status receiver, then replies
        // to it with STATUS_SUCCESS.
        compose.waitUntil(20_000) { DeferredCommit.receiver != null }
        DeferredCommit.receiver!!.sendIntent(
            harness.app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS), null, null,
        )
    }

    @Test
    fun packagedResourceIdsEqualTheCommittedR() {
        val resources = harness.app.resources
        // Each nested class of R is a resource type, and each of its static int fields holds one
        // id.
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                val id = field.getInt(null)
                assertEquals(type.simpleName, resources.getResourceTypeName(id))
                // Resource names may contain dots, but R field names have underscores in their
                // place.
                assertEquals(field.name, resources.getResourceEntryName(id).replace('.', '_'))
            }
        }
        assertEquals("CytaVia Store", harness.app.getString(R.string.app_name))
    }

    @Test
    fun signUpWithBothDocumentsAcceptedShowsPendingVerification() {
        harness.launch()
        harness.waitForText("Create an account")
        harness.click("Create an account")
        harness.click("Sign up")
        // Clicking Sign up with every field empty shows this message.
        harness.waitForText("Name, email, and password are required")
        harness.type("Name", "New Person")
        // nanoTime gives a new address on each run.
        harness.type("Email", "new-${System.nanoTime()}@example.com")
        harness.type("Password", "pw123456")
        for ((link, document) in listOf("Read Terms and Conditions" to "1. Your account", "Read Privacy Policy" to "1. What we keep")) {
            harness.click(link)
            harness.waitForText(document)
            // Agree sits below the document text, so the scrollable container is scrolled to it
            // before the click.
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("Agree"))
            harness.click("Agree")
        }
        harness.waitForText("Privacy Policy: accepted")
        compose.onNodeWithText("Terms and Conditions: accepted").assertExists()
        harness.click("Sign up")
        // The account is created, and the screen then waits for the email to be verified.
        harness.waitForText("for a link to verify your account")
    }

    @Test
    fun signInShowsTheServersRefusalAndRequiresBothFields() {
        harness.launch()
        harness.waitForText("Create an account")
        harness.click("Sign in")
        harness.waitForText("Email and password are required")
        // This account is never verified, so the server refuses the sign-in and its message is
        // shown.
        harness.type("Email", AppHarness.newUser(verified = false).first)
        harness.type("Password", "secret1")
        harness.click("Sign in")
        harness.waitForText("Verify your email before signing in")
    }

    @Test
    fun signInListsTheCatalogueAndKeepsTheSessionCookieUntilSignOut() {
        harness.launch()
        harness.signIn(AppHarness.newUser())
        compose.onNodeWithText("Clear Sky").assertExists()
        // The raw cookie file must hold the session cookie after sign-in and lose it once the user
        // signs out.
        val cookies = File(harness.app.filesDir, "datastore/cookies.ds.json")
        assertTrue(cookies.readText().contains("store_session"))

        harness.click("Sign out")
        harness.waitForText("Create an account")
        assertFalse(cookies.readText().contains("store_session"))
    }

    @Test
    fun aCookieSetWithMaxAgeZeroIsDeleted(): Unit = runBlocking {
        val storage = PersistedCookiesStorage()
        val url = Url("http://127.0.0.1/api/store")
        storage.addCookie(url, Cookie("store_session", "abc"))
        // The same cookie set again with maxAge 0 removes the stored one, so nothing is left for
        // the URL.
        storage.addCookie(url, Cookie("store_session", "", maxAge = 0))
        assertEquals(emptyList<Cookie>(), storage.get(url))
    }

    @Test
    fun aStoredSessionIsRestoredAtStart() {
        val user = AppHarness.newUser()
        // The datastore directory does not exist before the app first runs, so it is created here.
        val session = File(harness.app.filesDir, "datastore/session.ds.json").apply { parentFile!!.mkdirs() }
        session.writeText(
            JsonUtils.datastoreJsonSerializer.encodeToString(SessionData.serializer(), SessionData(user.first, user.second, "Test User")),
        )
        harness.launch()
        harness.waitForText("Pocket Notes")
        compose.onNodeWithText("Test User").assertExists()
        // A password stored before encryption is read as it stands, and saved encrypted.
        assertFalse(session.readText(), session.readText().contains(user.second))
    }

    @Test
    fun aSessionWithAnEncryptedPasswordIsRestoredAtStart() {
        val user = AppHarness.newUser()
        TestKeyStore.install()
        val stored = SessionData(user.first, encryptPassword(user.second), "Test User")
        File(harness.app.filesDir, "datastore/session.ds.json").apply { parentFile!!.mkdirs() }
            .writeText(JsonUtils.datastoreJsonSerializer.encodeToString(SessionData.serializer(), stored))
        harness.launch()
        harness.waitForText("Pocket Notes")
    }

    @Test
    fun detailShowsTheVersionAndAScreenshotOpensTheViewerOnIt() {
        harness.launch()
        harness.signIn(AppHarness.newUser())
        harness.click("Pocket Notes")
        // "1.1.0 (2)" shows that the detail page has loaded for the chosen version.
        harness.waitForText("1.1.0 (2)")
        compose.onNodeWithText("Install").assertExists()
        // The image carries its description once its bytes have loaded and decoded.
        harness.waitFor(hasContentDescription("Pocket Notes screenshot 2"))
        compose.onNodeWithContentDescription("Pocket Notes screenshot 2").performClick()
        // The gallery is the banner, then screenshots 1 and 2.
        harness.waitFor(hasContentDescription("Image 3"))
    }

    @Test
    @Config(shadows = [DeferredCommit::class])
    fun installDownloadsThroughTheServiceAndReportsTheOutcome() {
        val scenario = openAppWithInstallsAllowed("Pocket Notes", "1.1.0 (2)")
        harness.click("Install")
        // The progress label appears as soon as the download is requested, before the service
        // runs.
        harness.waitForText("Downloading 0%")

        val tracker = GlobalContext.get().get<com.cytavia.store.model.install.StoreDownloadTracker>()
        // The watcher thread adds to this list while the main thread reads it later, so the list
        // is synchronised.
        val phases = java.util.Collections.synchronizedList(mutableListOf<String>())
        // A separate thread samples progress every millisecond, because the main thread is blocked
        // in runDownloadService and waitForText. Entries are recorded as phase:bytesRead.
        val watcher = Thread { while (!Thread.interrupted()) { tracker.progress.value?.let { phases.add("${it.phase}:${it.bytesRead}") }; Thread.sleep(1) } }
        watcher.start()
        runDownloadService(installSucceeds = true)
        harness.waitForText("Up to date")
        // Interrupting ends the loop, either through its check or through the InterruptedException
        // that sleep throws.
        watcher.interrupt()

        // At least one sample must show the download with bytes read, and one must show the
        // install phase.
        assertTrue(phases.toString(), phases.any { it.startsWith("DOWNLOADING:") && !it.endsWith(":0") })
        assertTrue(phases.toString(), phases.any { it.startsWith("INSTALLING:") })
        // The installed-apps store must record the package once the install has succeeded.
        val record = runBlocking { GlobalContext.get().get<DataStoreService>().getInstalledAppsStore().load() }
        assertTrue(record.toString(), record.toString().contains("com.example.notes"))
        scenario.close()
    }

    @Test
    fun aFailedInstallSavesToDownloadsAndShowsTheTutorial() {
        openAppWithInstallsAllowed("Quiet Chess", "0.9.0 (9)")
        harness.click("Install")
        // Without a success reply, Robolectric's installer answers with no status. The app reads
        // that as a failed install and falls back to saving the file.
        runDownloadService()
        harness.waitForText("Install by hand")
        compose.onNodeWithText("com.example.chess-0.9.0.apk", substring = true).assertExists()

        val manager = harness.app.getSystemService(android.app.NotificationManager::class.java)!!
        assertEquals("Downloads", manager.getNotificationChannel("store_downloads").name)
        // The notification titles are read from the "android.title" extra.
        val posted = shadowOf(manager).allNotifications.map { it.extras.getString("android.title") }
        assertTrue(posted.toString(), posted.contains("Quiet Chess was saved to Downloads. Open it to install."))
        harness.click("OK")
    }

    @Test
    fun settingsSwitchesPersist() {
        harness.launch()
        harness.signIn(AppHarness.newUser())
        compose.onNodeWithContentDescription("Settings").performClick()
        harness.waitForText("Update apps automatically")
        // onNode needs exactly one switch that is on, and that one is clicked to turn it off.
        compose.onNode(androidx.compose.ui.test.isToggleable() and androidx.compose.ui.test.isOn()).performClick()
        val settings = File(harness.app.filesDir, "datastore/settings.ds.json")
        compose.waitUntil(10_000) {
            // The main looper is idled on each poll so the settings write can run.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // The DataStore serializer writes default values too, so the key is present whatever
            // its value.
            settings.exists() && settings.readText().contains("\"autoUpdateApps\":false")
        }
    }

    @Test
    @Config(qualifiers = "+pt-rBR")
    fun detailAndTutorialTextsFollowThePortugueseLocale() {
        openAppWithInstallsAllowed("Quiet Chess", "Instalar")
        harness.click("Instalar")
        harness.waitForText("Baixando 0%")
        runDownloadService()
        // After the failed install, the tutorial names the saved file in Portuguese text.
        harness.waitForText("Instale à mão")
        compose.onNodeWithText("Downloads (com.example.chess-0.9.0.apk)", substring = true).assertExists()
    }
}

/** An install session whose commit waits for the test to answer, as the system installer would. */
@Implements(PackageInstaller.Session::class)
class DeferredCommit : ShadowPackageInstaller.ShadowSession() {
    @Implementation
    override fun commit(statusReceiver: IntentSender) {
        receiver = statusReceiver
    }

    companion object {
        /**
         * This is volatile because it may be written on another thread while the test thread polls
         * it.
         */
        @Volatile
        var receiver: IntentSender? = null
    }
}
