/*
 * Drives the store app the way a user would: it launches the activity from the launcher intent,
 * waits for text on the Compose screens, types into labelled fields, and clicks. The companion
 * sets up accounts directly over HTTP at TestBackend.url, so tests can start with a ready user.
 * launch must run before any screen helper, and signIn expects the sign-in screen to be showing.
 */
package com.cytavia.store

import android.app.Application
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.jetbrains.compose.resources.AndroidContextProvider
import org.robolectric.Robolectric
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.UUID

/** Starts the app as its launcher does, against the backend stand-in, and drives its screens. */
class AppHarness(private val compose: ComposeTestRule) {
    val app: Application get() = ApplicationProvider.getApplicationContext()

    fun launch(): ActivityScenario<MainActivity> {
        // Only the side effect of reading TestBackend.url matters here; the value is discarded.
        TestBackend.url
        TestKeyStore.install()
        // The Compose resources provider is registered under this authority before the activity
        // starts.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.cytavia.store.resources.AndroidContextProvider")
        return ActivityScenario.launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    }

    fun waitFor(matcher: SemanticsMatcher, timeoutMs: Long = 20_000) {
        // This polls the semantics tree until a match appears. Compose's waitUntil throws once the
        // timeout passes.
        compose.waitUntil(timeoutMs) { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
    }

    fun waitForText(text: String, timeoutMs: Long = 20_000) = waitFor(hasText(text, substring = true), timeoutMs)

    fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)

    /**
     * Requiring a click action avoids matching a title that shares the button's text, and onNode
     * fails unless exactly one node matches.
     */
    fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performClick()

    /** Signs in through the sign-in screen and waits for the catalogue. */
    fun signIn(user: Pair<String, String>) {
        // "Create an account" shows that the sign-in screen is up. "Pocket Notes" below shows that
        // the catalogue has loaded.
        waitForText("Create an account")
        type("Email", user.first)
        type("Password", user.second)
        click("Sign in")
        waitForText("Pocket Notes")
    }

    companion object {
        /**
         * One HttpClient is shared by every request from the companion.
         */
        private val http = HttpClient.newHttpClient()

        /**
         * The response is returned but not checked here, so callers must check the status
         * themselves if they need it.
         */
        fun post(path: String, json: String): HttpResponse<String> = http.send(
            HttpRequest.newBuilder(URI(TestBackend.url + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString(),
        )

        /** A new account on the stand-in, verified through its stand-in route when [verified]. */
        fun newUser(verified: Boolean = true): Pair<String, String> {
            // Eight characters of a random UUID make the email different on each call, so new
            // accounts do not clash.
            val email = "u${UUID.randomUUID().toString().take(8)}@example.com"
            // The sign-up response is ignored, and every user gets the same password, secret1.
            post("/api/auth/sign-up/email", """{"email":"$email","password":"secret1","name":"Test User"}""")
            if (verified) {
                http.send(
                    HttpRequest.newBuilder(URI("${TestBackend.url}/api/auth/verify-email?email=$email")).build(),
                    HttpResponse.BodyHandlers.ofString(),
                )
            }
            return email to "secret1"
        }
    }
}
