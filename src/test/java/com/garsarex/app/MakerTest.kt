/*
 * Home search, the maker and History, used through MainActivity as a person would: search, tap a
 * preset, pick an image, make, save, and look at the made files.
 */
package com.garsarex.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Drives MainActivity through Robolectric with the helpers from Ui.kt, finding views by their
 * visible text and typing into boxes by their hint. Each picker or save intent the app starts is
 * answered through shadowOf(app) with a file Uri, so the app reads a made-up photo or writes to a
 * temp file. The tests then check the files under filesDir/history and the bytes written to the
 * answered Uri. Some tests seed the history folder first, giving each file a chosen modification
 * time so that ordering and pruning can be predicted.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MakerTest {
    /**
     * JUnit builds a new MakerTest for each test method, so each test starts its own MainActivity.
     */
    private val app = startApp()
    /**
     * A getter, so the path is built again from filesDir on each use.
     */
    private val history get() = File(app.filesDir, "history")

    /** A 1000 × 800 noisy JPEG in a file, as a camera photo would be. */
    private fun photo(): Uri {
        // The fixed seed gives the same pixels on every run, and the 0xFF top byte makes each
        // pixel opaque.
        val rnd = Random(7)
        val bmp = Bitmap.createBitmap(IntArray(1000 * 800) { 0xFF shl 24 or rnd.nextInt(0xFFFFFF) }, 1000, 800, Bitmap.Config.ARGB_8888)
        val f = File.createTempFile("pick", ".jpg")
        f.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        return Uri.fromFile(f)
    }

    private fun answer(action: String, uri: Uri): Intent {
        // Takes the activity the app just started for a result and checks its action before
        // answering it.
        val started = shadowOf(app).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // Returns RESULT_OK with the Uri as data, just as a picker or save dialog would.
        shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        return started.intent
    }

    private fun makeFrom(search: String, exam: String): File {
        app.type("Search exam or document", search)
        app.tap(exam)
        app.tap("Pick image")
        answer(Intent.ACTION_GET_CONTENT, photo())
        app.tap("Make")
        // The newest file by modification time is taken as the one just made, so seeded files must
        // carry older times.
        return history.listFiles()!!.maxByOrNull { it.lastModified() }!!
    }

    @Test
    fun homeSearchNarrowsPresets() {
        app.type("Search exam or document", "upsc")
        val exams = app.texts().filter { t -> Presets.all.any { it.exam == t } }
        // Two presets share this exam name, so it shows twice.
        assertEquals(listOf("UPSC (CSE / NDA / CDS)", "UPSC (CSE / NDA / CDS)"), exams)
        app.type("Search exam or document", "nothing like this")
        assertTrue(app.screenText().contains("No preset matches"))
    }

    @Test
    fun makesFormReadyJpegAndSavesIt() {
        val preset = Presets.all.first { it.id == "ssc-photo" }
        val file = makeFrom("ssc photo", preset.exam)
        val bytes = file.readBytes()
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(350 to 450, bmp.width to bmp.height)
        assertTrue(bytes.size in preset.minBytes..preset.maxBytes)
        // In a JFIF header placed right after the start marker, offsets 13 to 17 hold the density
        // unit and the X and Y density, so this checks 200 by 200 dots per inch.
        assertEquals(listOf(1, 0, 200, 0, 200), (13..17).map { bytes[it].toInt() and 0xFF })
        assertTrue(app.screenText().contains("350 × 450 px"))

        val out = File.createTempFile("saved", ".jpg")
        app.tap("Save")
        // The save dialog is offered the history file's name, and what it writes must match the
        // made bytes exactly.
        assertEquals(file.name, answer(Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(out)).getStringExtra(Intent.EXTRA_TITLE))
        assertArrayEquals(bytes, out.readBytes())
    }

    @Test
    fun forcedNameCustomPngAndPruning() {
        history.mkdirs()
        // Fills history to HISTORY_KEEP, with times 1000, 2000, … ms, so the two made files push
        // out the two oldest.
        val old = (1..MainActivity.HISTORY_KEEP).map { File(history, "old$it.jpg").apply { writeText("x"); setLastModified(it * 1000L) } }
        assertEquals("signature.jpg", makeFrom("upsc signature", "UPSC (CSE / NDA / CDS)").name)

        app.tap("Home")
        app.tap("Custom size")
        app.tap("Make")
        assertTrue(app.screenText().contains("Pick an image first"))
        val boxes = views(app.window.decorView).filterIsInstance<android.widget.EditText>()
        listOf("300", "300", "20", "").forEachIndexed { i, v -> boxes[i].setText(v) }
        app.tap("PNG instead of JPG")
        app.tap("Pick image")
        answer(Intent.ACTION_GET_CONTENT, photo())
        app.tap("Make")
        // The fourth box is still empty, so Make is refused until it holds a number.
        assertTrue(app.screenText().contains("whole numbers"))
        boxes[3].setText("40")
        app.tap("Make")
        val png = history.listFiles()!!.single { it.name.endsWith(".png") }
        val bmp = BitmapFactory.decodeFile(png.path)
        assertEquals(300 to 300, bmp.width to bmp.height)
        assertEquals(MainActivity.HISTORY_KEEP, history.listFiles()!!.size)
        // Only old1 and old2, the two oldest, are gone, and old3 is kept.
        assertEquals(listOf(false, false, true), listOf(old[0], old[1], old[2]).map { it.exists() })
    }

    @Test
    fun historyListsNewestFirstAndSavesAgain() {
        history.mkdirs()
        File(history, "old.jpg").apply { writeText("old"); setLastModified(1_000_000) }
        File(history, "new.jpg").apply { writeText("new"); setLastModified(2_000_000) }
        app.tap("History")
        // Rows are sorted by modification time, newest first, not by name.
        assertEquals(listOf("new.jpg", "old.jpg"), app.texts().filter { it.endsWith(".jpg") })
        app.tap("old.jpg")
        val out = File.createTempFile("again", ".jpg")
        answer(Intent.ACTION_CREATE_DOCUMENT, Uri.fromFile(out))
        assertEquals("old", out.readText())
    }
}
