/*
 * Tests the support packages through their public calls on the JVM under Robolectric, each test
 * building its own objects and checking the results that callers depend on. They cover logging to
 * the console and to a file, file and stream I/O, the shared file system, number formatting,
 * string, colour, collection and time helpers, polling and async sequences, and the scene's layout
 * and camera projection. File tests write only under the TemporaryFolder root, so nothing is left
 * on disk between runs. Suspending calls run inside runBlocking. Where assertThrows needs a plain
 * lambda, runBlocking is nested inside it.
 */
package com.cytavia.kmm

import android.app.Application
import androidx.compose.ui.graphics.Color
import com.cytavia.debug.utils.CallerInfo
import com.cytavia.kmm.commons.extensions.base64Decode
import com.cytavia.kmm.commons.extensions.base64Encode
import com.cytavia.kmm.commons.extensions.darken
import com.cytavia.kmm.commons.extensions.lighten
import com.cytavia.kmm.commons.extensions.matches
import com.cytavia.kmm.commons.extensions.takeArrayList
import com.cytavia.kmm.commons.extensions.urlSafeBase64Decode
import com.cytavia.kmm.commons.extensions.urlSafeBase64Encode
import com.cytavia.kmm.commons.logger.LoggerPersistImpl
import com.cytavia.kmm.commons.platform.collections.AbstractAsyncIterator
import com.cytavia.kmm.commons.platform.collections.AsyncIterator
import com.cytavia.kmm.commons.platform.file.File
import com.cytavia.kmm.commons.platform.file.FileSystem
import com.cytavia.kmm.commons.platform.file.model.FileComMode
import com.cytavia.kmm.commons.platform.io.ByteArrayOutputStream
import com.cytavia.kmm.commons.platform.io.EOFException
import com.cytavia.kmm.commons.platform.io.Writer
import com.cytavia.kmm.commons.platform.io.outputStream
import com.cytavia.kmm.commons.platform.io.randomAccessFile
import com.cytavia.kmm.commons.platform.io.readLines
import com.cytavia.kmm.commons.platform.io.readText
import com.cytavia.kmm.commons.platform.io.use
import com.cytavia.kmm.commons.platform.io.writeText
import com.cytavia.kmm.commons.platform.math.NumberFormatter
import com.cytavia.kmm.commons.platform.sequences.AsyncSequence
import com.cytavia.kmm.commons.platform.sequences.fold
import com.cytavia.kmm.commons.utils.AsyncUtils
import com.cytavia.logger.LoggerImpl
import com.cytavia.logger.model.LogEntry
import com.cytavia.logger.model.LogLevel
import com.cytavia.scene.layout.ConstellationSpread
import com.cytavia.scene.math.PerspectiveCamera
import com.cytavia.scene.math.Vec3
import com.cytavia.scene.model.createConstellation
import com.cytavia.utils.TimeUnit
import com.cytavia.utils.extensions.capitalizeParagraphs
import com.cytavia.utils.extensions.capitalizeWords
import com.cytavia.utils.extensions.compareDate
import com.cytavia.utils.extensions.initialLetters
import androidx.compose.ui.text.intl.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.datetime.Clock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.abs

/** The support packages' jobs, on the JVM side of the Android host. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportLibraryTest {
    /**
     * JUnit gives each test a new empty folder here and deletes it afterwards, so file paths built
     * from tmp.root never collide between tests.
     */
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun loggerPrintsFromItsLevelUpWithTheCallerAndTiming(): Unit = runBlocking {
        // Every line the logger prints is captured here instead of going to the console, so the
        // test can count and inspect the lines.
        val printed = mutableListOf<String>()
        val logger = LoggerImpl(logLevel = LogLevel.PERFORMANCE, printLnMsg = { msg, _ -> printed += msg })
        // Joining each returned Job waits until that line has been handled, so the size check
        // below does not race the printing. With PERFORMANCE as the level, the debug line must be
        // dropped.
        logger.d("hidden").join()
        logger.w("shown").join()
        // m runs the block, hands back its value, and times it. The job it returns finishes once
        // the timing line has been printed.
        val (result, job) = logger.m("work") { 42 }
        job.join()
        assertEquals(42, result)
        assertEquals(2, printed.size)
        // The caller part must name this test file, not the logger's own source, so the caller is
        // taken from the call site. Passing the line as the message shows it when the check fails.
        assertTrue(printed[0], printed[0].contains("[WARN] [SupportLibraryTest.kt:") && printed[0].endsWith(": shown"))
        assertTrue(printed[1], Regex("\\[PERFORMANCE].*work; took \\d+ ms").containsMatchIn(printed[1]))
    }

    @Test
    fun loggerPersistsEntriesAndRecoversThemInOrder(): Unit = runBlocking {
        // The logs directory does not exist yet, so the first persistEntries must create it in
        // order to return true.
        val path = tmp.root.resolve("logs/app.log").path
        val persist = LoggerPersistImpl(path)
        val caller = CallerInfo("Main.kt", "run", 7)
        // The message contains a newline, so the stored format must keep multi-line messages as
        // one entry.
        val first = LogEntry(Clock.System.now(), "first\nline", LogLevel.INFO, caller, null)
        val second = LogEntry(Clock.System.now(), "second", LogLevel.ERROR, caller, IllegalStateException("boom"))
        assertTrue(persist.persistEntries(listOf(first)))
        // Two separate persist calls must append, since both entries are expected back.
        assertTrue(persist.persistEntries(listOf(second)))

        // Entries come back in the order they were written, across separate persist calls.
        val recovered = persist.recoverEntries(0, 0, 0).logEntries
        assertEquals(listOf("first\nline", "second"), recovered.map { it.msg })
        assertEquals(LogLevel.ERROR, recovered[1].level)
        // The recovered throwable is compared by its message only, not as the same exception
        // object.
        assertEquals("boom", recovered[1].throwable!!.msg)
        assertEquals(caller, recovered[0].caller)
        // Dates are compared in milliseconds, so precision finer than that does not have to
        // survive storage.
        assertEquals(first.date.toEpochMilliseconds(), recovered[0].date.toEpochMilliseconds())
        // The pretty form of an entry with a throwable is one item whose text spans lines. The
        // message is on the first line and the exception on the second.
        val pretty = recovered[1].toStringPretty().single().text.lines()
        assertTrue(pretty[0], pretty[0].endsWith("]: second"))
        assertTrue(pretty[1], pretty[1].endsWith(" boom: java.lang.IllegalStateException: boom"))
        // A file name with an extra dot and a method name containing $ must both survive the
        // stored format unchanged.
        val lambdaCaller = CallerInfo("Main.android.kt", "run\$lambda\$0", 9)
        assertTrue(persist.persistEntries(listOf(LogEntry(Clock.System.now(), "third", LogLevel.INFO, lambdaCaller, null))))
        assertEquals(lambdaCaller, persist.recoverEntries(0, 0, 0).logEntries.last().caller)

        // A log Job whose pending write is replaced by a later entry's completes once it is written.
        val joinedPath = tmp.root.resolve("logs/joined.log").path
        // This logger writes to its own file and prints nothing, so only the persistence path is
        // exercised.
        val logger = LoggerImpl(LoggerPersistImpl(joinedPath), printLnMsg = { _, _ -> })
        val queued = logger.i("queued")
        // The delay lets the first entry's write be pending when the second one arrives.
        delay(100)
        logger.i("replacing")
        queued.join()
        // A new LoggerPersistImpl reads the file from disk, so this checks what was actually
        // written, not any state held in memory.
        assertTrue(LoggerPersistImpl(joinedPath).recoverEntries(0, 0, 0).logEntries.any { it.msg == "queued" })

        // After deleteEntries, the same file recovers no entries at all.
        assertTrue(persist.deleteEntries())
        assertTrue(persist.recoverEntries(0, 0, 0).logEntries.isEmpty())
    }

    @Test
    fun filesAreWrittenAppendedAndReadByTextLinesAndPosition(): Unit = runBlocking {
        val file = File(tmp.root.resolve("data.txt").path)
        // writeText replaces any existing content. The append below then adds to its end.
        file.writeText("alpha\n")
        // use closes the stream even if write throws, so the appended bytes are flushed before
        // readText.
        file.outputStream(append = true).use { it.write("beta\ngamma\n".encodeToByteArray()) }
        assertEquals("alpha\nbeta\ngamma\n", file.readText())

        val lines = mutableListOf<String>()
        // readLines starts from the end of the file. With amount 2 it gives gamma and then beta,
        // and the final newline does not count as an empty line.
        file.readLines(amount = 2) { line, _ -> lines += line }
        assertEquals(listOf("gamma", "beta"), lines)

        // use closes the file when the block ends, including when an assertion fails inside it.
        file.randomAccessFile(FileComMode.READ).use { raf ->
            raf.seek(6)
            assertEquals('b'.code.toByte(), raf.readByte())
            // At the length, the underlying read returns a negative value, which readByte turns
            // into EOFException.
            raf.seek(raf.length())
            assertThrows(EOFException::class.java) { runBlocking { raf.readByte() } }
        }
    }

    @Test
    fun byteArrayOutputStreamGrowsAndChecksItsRange() {
        // The capacity of 1 forces the buffer to grow on the second write.
        val out = ByteArrayOutputStream(1)
        out.write('a'.code)
        // Offset 1 and length 3 of "bcdef" append "cde", which gives "acde".
        out.write("bcdef".encodeToByteArray(), 1, 3)
        assertEquals("acde", out.toString())
        // With length 2 at offset 1 in a 2-byte array, 2 > 2 - 1 fails the range check.
        assertThrows(IndexOutOfBoundsException::class.java) { out.write(ByteArray(2), 1, 2) }
        // reset empties the content, so toByteArray then returns a zero-length array.
        out.reset()
        assertEquals(0, out.toByteArray().size)
    }

    @Test
    fun writerWritesThroughItsBufferAndANullWriterRefusesAfterClose(): Unit = runBlocking {
        val text = StringBuilder()
        // Only the char-array write is overridden, so every other write and append call must reach
        // text through it.
        val writer = object : Writer(Mutex()) {
            override suspend fun write(cbuf: CharArray, off: Int, len: Int) { text.appendRange(cbuf, off, off + len) }
            override suspend fun close() = Unit
            override suspend fun flush() = Unit
        }
        // Offset 6 and length 5 of "hello world" select "world".
        writer.write("hello world", 6, 5)
        writer.append('!')
        // A null sequence is written as the text "null". The range 0 to 2 of it adds "nu".
        writer.append(null, 0, 2)
        assertEquals("world!nu", text.toString())

        val nullWriter = writer.nullWriter()
        nullWriter.close()
        // Once the null writer is closed, a write must fail with IOException.
        assertThrows(java.io.IOException::class.java) { runBlocking { nullWriter.write("x") } }
    }

    @Test
    fun virtualFileSystemCreatesListsSizesAndDeletes(): Unit = runBlocking {
        // mkdirs must create both levels, /docs and /docs/2026, in one call.
        assertTrue(FileSystem.mkdirs("/docs/2026"))
        assertTrue(FileSystem.createNewFile("/docs/2026/notes.txt"))
        // The size is set directly, and fileSize must report it without any bytes having been
        // written.
        FileSystem.setFileSize("/docs/2026/notes.txt", 12)
        assertEquals(12L, FileSystem.fileSize("/docs/2026/notes.txt"))
        // A doubled leading slash and a trailing slash still resolve to the same directory.
        assertEquals(listOf("notes.txt"), FileSystem.listFiles("//docs/2026/").map { it.name })
        // A directory that still holds a file is not deleted, and delete returns false.
        assertFalse(FileSystem.delete("/docs/2026"))
        assertTrue(FileSystem.delete("/docs/2026/notes.txt"))
        assertNull(FileSystem.search("/docs/2026/notes.txt"))
        // The trailing slash is ignored, so the parent of /docs/2026/ is /docs.
        assertEquals("/docs", FileSystem.parentPath("/docs/2026/"))
    }

    @Test
    fun numberFormatterGroupsRoundsAndPads() {
        // By default, '.' groups thousands and ',' separates decimals, with 2 decimal places
        // padded, so 1234.5 becomes "1.234,50".
        assertEquals("1.234,50", NumberFormatter().format(1234.5))
        // With no minimum, a whole number gets no decimal part. The sign stays in front of the
        // grouped digits.
        assertEquals("-123.456", NumberFormatter(minDecimalPlaces = 0).format(-123456))
        // 0.125001 lies above the half, so it rounds up to 0,13 whatever rule the formatter uses
        // for exact ties.
        assertEquals("0,13", NumberFormatter(minDecimalPlaces = 0).format(0.125001))
        // With a minimum of 0, a value needing one decimal is not padded up to the maximum of 2.
        assertEquals("1,5", NumberFormatter(minDecimalPlaces = 0, maxDecimalPlaces = 2).format(1.5))
    }

    @Test
    fun extensionsEncodeBlendMatchAndCompare() {
        // The standard and URL-safe expected strings differ only where the standard one has '/'
        // and '+' and the URL-safe one has '_' and '-'.
        assertEquals("aGk/Pz4+", "hi??>>".base64Encode())
        assertEquals("hi??>>", "aGk/Pz4+".base64Decode())
        assertEquals("aGk_Pz4-", "hi??>>".urlSafeBase64Encode())
        assertEquals("hi??>>", "aGk_Pz4-".urlSafeBase64Decode())
        assertEquals(Color(0xFF7F7F7F), Color.White.darken(0.5f))
        assertEquals(Color.White, Color.Black.lighten(1f))
        // The match is true even though the order differs, so elements are not paired by position.
        assertTrue(listOf(1, 2).matches(listOf("2", "1")) { a, b -> a.toString() == b })
        assertEquals(arrayListOf(1, 2), (1..5).asIterable().takeArrayList(2))
        assertEquals(-1, 100L.compareDate(200L))
        // Only the first letter of each word changes, and the double space is kept.
        assertEquals("Hello  World", "hello  world".capitalizeWords(Locale("en")))
        // Only paragraph starts are capitalised. The dot inside 2.50 does not make "now" start
        // with a capital.
        assertEquals("It costs 2.50 now.\n\nNext line", "it costs 2.50 now.\n\nnext line".capitalizeParagraphs(Locale("en")))
        assertEquals("JAD", "john a doe".initialLetters(3))
        // 1 second is 1000 ms, and 500999 µs truncates to 500 ms, so the sum is 1500.
        assertEquals(1_500L, TimeUnit.SECONDS.toMillis(1) + TimeUnit.MICROSECONDS.toMillis(500_999))
        // Days converted to nanoseconds overflow a Long here, so the result saturates at
        // Long.MAX_VALUE instead of wrapping.
        assertEquals(Long.MAX_VALUE, TimeUnit.DAYS.toNanos(Long.MAX_VALUE / 2))
    }

    @Test
    fun asyncHelpersWaitIterateAndFold(): Unit = runBlocking {
        var calls = 0
        // The condition is polled until it returns true, so it runs exactly 3 times.
        AsyncUtils.waitUntil(5_000, 1) { ++calls == 3 }
        assertEquals(3, calls)
        val start = System.currentTimeMillis()
        // A condition that never holds ends the wait after the 50 ms limit without throwing, and
        // the elapsed-time check confirms the full wait happened.
        AsyncUtils.waitUntil(50, 5) { false }
        assertTrue(System.currentTimeMillis() - start >= 50)

        val countdown = object : AsyncSequence<Int> {
            override fun iterator(): AsyncIterator<Int> = object : AbstractAsyncIterator<Int>() {
                var next = 3
                // Each call to computeNext either sets one value or calls done, which gives 3, 2,
                // 1 and then the end.
                override suspend fun computeNext() = if (next == 0) done() else setNext(next--)
            }
        }
        // The fold adds 3 + 2 + 1 = 6.
        assertEquals(6, countdown.fold(0) { acc, value -> acc + value })
        // Each iterator() call creates a new object starting at 3, so the fold above has not used
        // up this iterator.
        val iterator = countdown.iterator()
        repeat(3) { iterator.next() }
        assertFalse(iterator.hasNext())
        // Calling next past the end throws NoSuchElementException instead of returning a value.
        assertThrows(NoSuchElementException::class.java) { runBlocking { iterator.next() } }
    }

    @Test
    fun constellationStaysInItsSpreadAndTheCameraProjectsTheTargetToTheCentre() {
        // The bounds checked below are half of each size around the centre: x within ±1, y within
        // 0.3 ± 0.5, and z within ±0.25.
        val spread = ConstellationSpread(width = 2f, height = 1f, depth = 0.5f, yCenter = 0.3f)
        val geometry = createConstellation(nodeCount = 40, spread = spread, maxDist = 1f)
        assertEquals(40, geometry.nodes.size)
        assertTrue(geometry.nodes.all { abs(it.x) <= 1f && abs(it.y - 0.3f) <= 0.5f && abs(it.z) <= 0.25f })
        assertEquals(geometry.lineStarts.size, geometry.lineEnds.size)
        for (i in geometry.lineStarts.indices) {
            // No line may be longer than maxDist. The 1e-4 allows for float rounding.
            assertTrue((geometry.lineStarts[i] - geometry.lineEnds[i]).length() <= 1f + 1e-4f)
        }
        // The eye is 5 units along +z, looking at the origin.
        val camera = PerspectiveCamera(eye = Vec3(0f, 0f, 5f), target = Vec3(0f, 0f, 0f), fovDeg = 90f)
        // The target point must land at the centre of a 200×100 view, which is (100, 50).
        val centre = camera.project(Vec3(0f, 0f, 0f), 200f, 100f)!!
        assertTrue(abs(centre.x - 100f) < 1e-3f && abs(centre.y - 50f) < 1e-3f)
        // A point at +x must land to the right of the centre.
        assertTrue(camera.project(Vec3(1f, 0f, 0f), 200f, 100f)!!.x > 100f)
        // z = 10 lies behind the eye, so project returns null instead of a screen point.
        assertNull(camera.project(Vec3(0f, 0f, 10f), 200f, 100f))
    }
}
