/*
 * The ImageEngine rules that the maker rests on: the JPEG size search, padding up to the floor,
 * DPI in JFIF and pHYs, and the pixel rules of whiten, thresholdClean and brightness/contrast.
 */
package com.garsarex.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEngineTest {
    private val preset = Presets.all.first { it.id == "ssc-photo" } // 350 × 450, 20–50 KB, 200 DPI
    private val want = preset.minBytes + (preset.maxBytes - preset.minBytes) / 4

    private fun bitmap(w: Int, h: Int, pixel: (Int) -> Int) =
        Bitmap.createBitmap(IntArray(w * h) { 0xFF shl 24 or pixel(it) }, w, h, Bitmap.Config.ARGB_8888)

    private fun grey(v: Int) = v shl 16 or (v shl 8) or v

    /** Each pixel of a row of test colours after op, as 0xRRGGBB. */
    private fun after(vararg rgb: Int, op: (Bitmap) -> Bitmap): List<Int> {
        val out = op(bitmap(rgb.size, 1) { rgb[it] })
        return rgb.indices.map { out.getPixel(it, 0) and 0xFFFFFF }
    }

    private fun bytesAt(b: ByteArray, from: Int, n: Int) = (from until from + n).map { b[it].toInt() and 0xFF }

    @Test
    fun jpegSearchesUnderTheCeilingOrPadsToTheFloorWithDpi() {
        val rnd = Random(1)
        val noisy = ImageEngine.encodeJpeg(bitmap(350, 450) { rnd.nextInt(0xFFFFFF) }, preset)
        assertTrue(noisy.bytes.size <= preset.maxBytes && noisy.quality < 100 && noisy.paddedBytes == 0)
        assertEquals(listOf(1, 0, 200, 0, 200), bytesAt(noisy.bytes, 13, 5))

        val flat = ImageEngine.encodeJpeg(bitmap(350, 450) { grey(128) }, preset)
        assertEquals(100, flat.quality)
        assertEquals(want, flat.bytes.size)
        assertEquals(listOf(0xFF, 0xD8, 0xFF, 0xFE), bytesAt(flat.bytes, 0, 4))
        assertEquals(350, BitmapFactory.decodeByteArray(flat.bytes, 0, flat.bytes.size).width)
    }

    @Test
    fun pngGetsPhysAfterIhdrAndTextPaddingBeforeIend() {
        val png = ImageEngine.encodePng(bitmap(350, 450) { grey(128) }, preset).bytes
        assertEquals("pHYs", String(png, 37, 4))
        assertEquals(listOf(0, 0, 0x1E, 0xC2), bytesAt(png, 41, 4)) // 200 DPI = 7874 px/m
        assertEquals(want, png.size)
        assertEquals("IEND", String(png, png.size - 8, 4))
        assertEquals(450, BitmapFactory.decodeByteArray(png, 0, png.size).height)
    }

    @Test
    fun pixelRules() {
        // whiten lifts bright near-grey pixels only
        assertEquals(listOf(grey(221), 0xC83C3C, grey(150)), after(grey(200), 0xC83C3C, grey(150)) { ImageEngine.whiten(it) })
        // threshold 180: background to white, ink scaled, the soft ramp between, colour dropped;
        // ink just below the ramp stays darker than the ramp
        assertEquals(listOf(grey(255), grey(100), grey(227), grey(108), grey(198), grey(201)),
            after(grey(200), grey(70), grey(160), 0xFF0000, grey(139), grey(141)) { ImageEngine.thresholdClean(it, 180) })
        // cleanSignature wins over whitenBackground
        assertEquals(listOf(grey(255)), after(grey(200)) { ImageEngine.adjust(it, MakeOptions(whitenBackground = true, cleanSignature = true, threshold = 180)) })
        // contrast 20 and brightness 10 take 128 to 140; contrast alone keeps mid-grey
        val lifted = after(grey(128)) { ImageEngine.adjust(it, MakeOptions(brightness = 10f, contrast = 20f)) }[0] and 0xFF
        val kept = after(grey(128)) { ImageEngine.adjust(it, MakeOptions(contrast = 50f)) }[0] and 0xFF
        assertTrue("$lifted $kept", lifted in 139..141 && kept in 127..129)
    }
}
