/*
 * Runs Robolectric tests for platform helpers that need an Android context or a running
 * composition: a file-backed data store, orientation, memory and colour composables, the
 * dynamic-colour fallback, a permission manager's settings round trip, a settings context, and a
 * scene that draws. Two rules work in order. The order-0 rule registers ComponentActivity with the
 * shadow package manager, and only then does the order-1 compose rule launch that activity.
 * Composables report their values by writing into local vars captured by `setContent`, and the
 * test reads those vars after waiting for the composition. One test changes the static SDK_INT
 * field and must restore it.
 */
package com.cytavia.kmm

import android.app.AppOpsManager
import android.app.Application
import android.content.ComponentName
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.unit.dp
import com.cytavia.kmm.commons.platform.buildconfig.BuildConfig
import com.cytavia.kmm.commons.platform.color.dynamicDarkColorScheme
import com.cytavia.kmm.commons.platform.context.Context
import com.cytavia.kmm.commons.platform.context.IContext
import com.cytavia.kmm.commons.platform.datastore.createDataStore
import com.cytavia.kmm.commons.platform.device.getDeviceInfo
import com.cytavia.kmm.commons.platform.device.model.OsType
import com.cytavia.kmm.commons.platform.file.File
import com.cytavia.kmm.commons.platform.orientation.model.ScreenOrientation
import com.cytavia.kmm.commons.platform.orientation.rememberScreenOrientation
import com.cytavia.kmm.commons.platform.performance.model.MemoryData
import com.cytavia.kmm.commons.platform.performance.rememberMemoryDataChanges
import com.cytavia.kmm.commons.platform.permission.PermissionManager
import com.cytavia.kmm.commons.platform.permission.model.Permission
import com.cytavia.kmm.commons.settings.KmmSettings
import com.cytavia.kmm.commons.settings.KmmSettingsContext
import com.cytavia.logger.LoggerImpl
import com.cytavia.scene.ui.CytaViaScene
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import androidx.test.core.app.ApplicationProvider
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/**
 * Serializable state for the data store test; the default count of 0 is the starting value the
 * store begins from.
 */
@Serializable
data class Counter(val count: Int = 0)

/** The support packages' jobs that compose or touch Android. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportAndroidTest {
    /** Registers the host activity that the test manifest of compose's test library would. */
    @get:Rule(order = 0)
    val hostActivity = TestRule { base, _ ->
        object : Statement() {
            // Wraps every test so the activity component exists before the compose rule's activity
            // launch would need it.
            override fun evaluate() {
                val app = ApplicationProvider.getApplicationContext<Application>()
                // Only adds the component if it is missing, so running this again for each test
                // does not register duplicates.
                shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }

    /**
     * The compose rule must come after the hosting rule, which is why the orders are 0 and 1.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun dataStoreFactoryWritesAValueThatIsReadBackFromItsFile(): Unit = runBlocking {
        // Both directories in the IContext point at the activity's real filesDir, so the store
        // file ends up where the test reads it back.
        val dir = compose.activity.filesDir
        val context = Context(object : IContext {
            override val filesDir = File(dir.path)
            override val externalStorageDirectory = File(dir.path)
        })
        // The store starts from `Counter()` with count 0, so one update adding 2 must give
        // `Counter(2)`.
        val store = createDataStore(context, "counter.json", Counter.serializer(), Counter(), Json)
        store.updateData { it.copy(count = it.count + 2) }
        assertEquals(Counter(2), store.data.first())
        // Also checks the bytes on disk: the plain Json instance writes the single field as
        // compact JSON.
        assertEquals("{\"count\":2}", dir.resolve("counter.json").readText())
    }

    @Test
    @Config(qualifiers = "land")
    fun platformComposablesReportDeviceOrientationMemoryAndColours() {
        // These vars are written from inside the composition and read after it has run.
        var orientation: ScreenOrientation? = null
        var memory: MemoryData? = null
        var scheme: ColorScheme? = null
        // The magenta primary makes it easy to tell whether the returned scheme is the fallback or
        // a dynamic one.
        val fallback = lightColorScheme(primary = Color.Magenta)
        compose.setContent {
            orientation = rememberScreenOrientation()
            val data by rememberMemoryDataChanges()
            memory = data
            scheme = dynamicDarkColorScheme(default = fallback)
        }
        // The memory state may start out null or with zero, so the test polls for up to 20 000 ms
        // until a positive heap maximum shows up.
        compose.waitUntil(20_000) { (memory?.heapMax ?: 0) > 0 }
        // The `land` qualifier in @Config gives this test a landscape configuration, which the
        // composable must report.
        assertEquals(ScreenOrientation.Landscape, orientation)
        // The formatted heap size must end in a unit of MB or GB.
        assertTrue(memory!!.heapMaxFormat().endsWith("MB") || memory!!.heapMaxFormat().endsWith("GB"))
        // API 35 has dynamic colours, so the fallback is not used.
        assertNotEquals(Color.Magenta, scheme!!.primary)
        assertEquals(OsType.ANDROID, getDeviceInfo().osType())
    }

    @Test
    fun dynamicColourFallsBackBelowAndroid12() {
        // SDK_INT is a static field, so setting it to R (API 30) affects the whole process until
        // the finally block resets it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            var scheme: ColorScheme? = null
            val fallback = lightColorScheme(primary = Color.Magenta)
            // The colour function is called inside composition, and `waitForIdle` makes sure it
            // has run before `scheme` is read.
            compose.setContent { scheme = dynamicDarkColorScheme(default = fallback) }
            compose.waitForIdle()
            assertEquals(Color.Magenta, scheme!!.primary)
        } finally {
            // Resetting the level to VANILLA_ICE_CREAM here means later tests, including the
            // dynamic-colour assertion above, do not run at R.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }

    @Test
    fun permissionManagerOpensTheSettingsAndAnswersOnResume() {
        val app = compose.activity.application
        // Setting the app-op mode to IGNORED for this app's uid and package makes all-files access
        // count as not granted.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED,
        )
        // The package name given to BuildConfig is the one that appears in the settings intent's
        // `package:` URI checked below.
        val manager = PermissionManager(compose.activity, BuildConfig(false, "com.example", "release", 1, "1"))
        assertFalse(manager.hasPermission(Permission.MANAGE_EXTERNAL_STORAGE))
        val answers = mutableListOf<Boolean>()
        // Answers are collected in a list so the test can check both their value and that exactly
        // one was delivered.
        manager.requestPermission(Permission.MANAGE_EXTERNAL_STORAGE) { answers += it }
        compose.waitForIdle()
        // The request must have started the all-files-access settings screen for this package, not
        // a runtime permission dialog.
        val opened = shadowOf(compose.activity).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, opened.action)
        assertEquals("package:com.example", opened.dataString)
        // Coming back from settings triggers the check; the app-op is still IGNORED, so the single
        // answer is false.
        manager.onScreenResumed()
        compose.waitForIdle()
        assertEquals(listOf(false), answers)
    }

    @Test
    fun kmmSettingsContextShowsContentOnceInitialised() {
        compose.setContent {
            // Finding "ready" means the content slot is composed rather than only the loading
            // slot, and the singleton must then hold the given app name.
            KmmSettingsContext(appName = "Store", logger = LoggerImpl(), loading = { Text("loading") }) { Text("ready") }
        }
        compose.onNodeWithText("ready").assertExists()
        assertTrue(KmmSettings.isInitialized)
        assertEquals("Store", KmmSettings.appName)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sceneDrawsAFrame() {
        // With auto-advance off, the frame clock moves only when the test advances it, so exactly
        // 100 ms of animation has run before the capture.
        compose.mainClock.autoAdvance = false
        compose.setContent { CytaViaScene(Modifier.size(200.dp)) }
        compose.mainClock.advanceTimeBy(100)
        val view = compose.activity.window.decorView
        // The decor view is drawn into an ARGB_8888 bitmap of its own size, which needs the native
        // graphics mode set on this test.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Sampling every 5 px over the 200×200 dp area gives 40×40 = 1600 points, and the set
        // keeps only their distinct colours.
        val colours = (0 until 200 step 5).flatMap { x -> (0 until 200 step 5).map { y -> bitmap.getPixel(x, y) } }.toSet()
        // A navy background with a grid, a light shaft and the constellation over it.
        assertTrue(colours.size.toString(), colours.size > 3)
    }
}
