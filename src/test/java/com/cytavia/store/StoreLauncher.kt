package com.cytavia.store

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as Android does, from the launcher intent of its manifest, waits for the first
 * screen, prints its texts and writes a PNG of it to target/store-launcher.png. Not part of the
 * default test run: mvn -q test -Dtest=StoreLauncher [-Dstore.api.url=http://127.0.0.1:PORT]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StoreLauncher {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun launch() {
        println("API: ${TestBackend.url}")
        Robolectric.setupContentProvider(AndroidContextProvider::class.java, "com.cytavia.store.resources.AndroidContextProvider")
        val context = ApplicationProvider.getApplicationContext<StoreApplication>()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            compose.waitUntil(15_000) { compose.onAllNodes(hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
            compose.waitForIdle()
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
                .forEach { println(it) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val file = File("target/store-launcher.png")
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: ${file.absolutePath}")
            }
        }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText).let { listOfNotNull(it?.text?.takeIf(String::isNotEmpty)) } +
            node.children.flatMap { texts(it) }
}
