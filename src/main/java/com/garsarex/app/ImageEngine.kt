/*
 * Turns an already-cropped bitmap into an encoded image file whose pixel size, DPI and byte size
 * match a Preset. make runs the steps in order: adjust (which may call whiten or thresholdClean
 * and then apply a brightness/contrast ColorMatrix), an exact rescale, then encodeJpeg or
 * encodePng. Each encoder fits the byte size under preset.maxBytes, stamps the DPI, and pads up
 * toward preset.minBytes with ignorable metadata (padJpeg, padPng). The DPI stamping has to run
 * before padding, because setJpegDpi looks for APP0 right after SOI and padJpeg inserts comment
 * segments in that same place.
 */
package com.garsarex.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import java.io.ByteArrayOutputStream
import java.util.zip.CRC32

object ImageEngine {

    /**
     * Apply preprocessing to an already-cropped bitmap, resize it to the preset, encode, and hit the
     * file-size window.
     */
    fun make(source: Bitmap, preset: Preset, opt: MakeOptions): MadeFile {
        // 1) pixel-ops preprocessing at source resolution
        var bmp = adjust(source, opt)

        // 2) resize to the spec pixel dimensions
        if (bmp.width != preset.width || bmp.height != preset.height) {
            // Scales to the exact preset width and height without keeping the aspect ratio, so the
            // caller's crop decides whether the image looks distorted; filtering is on for
            // smoother results.
            bmp = Bitmap.createScaledBitmap(bmp, preset.width, preset.height, true)
        }

        // 3) encode
        return if (opt.png) encodePng(bmp, preset) else encodeJpeg(bmp, preset)
    }

    // ---------- preprocessing ----------

    fun adjust(src: Bitmap, opt: MakeOptions): Bitmap {
        var bmp = src
        // whiten/clean background first (these need raw pixel access)
        if (opt.cleanSignature) {
            // cleanSignature takes precedence, and whitening is skipped whenever it is set, since
            // the threshold already forces the background to pure white.
            bmp = thresholdClean(bmp, opt.threshold)
        } else if (opt.whitenBackground) {
            bmp = whiten(bmp)
        }
        // brightness/contrast via ColorMatrix
        if (opt.brightness != 0f || opt.contrast != 0f) {
            // Example: contrast 20 and brightness 10 give c=1.2, b=12, t=128*(1-1.2)+12=-13.6, so
            // a channel value of 128 becomes 1.2*128-13.6=140. With brightness 0, mid-grey 128
            // stays fixed at any contrast.
            val c = 1f + opt.contrast / 100f            // contrast as a scale factor around 1
            val b = opt.brightness * 1.2f               // brightness -> pixel offset
            val t = 128f * (1f - c) + b
            val cm = ColorMatrix(floatArrayOf(
                c, 0f, 0f, 0f, t,
                0f, c, 0f, 0f, t,
                0f, 0f, c, 0f, t,
                0f, 0f, 0f, 1f, 0f
            ))
            // The output canvas is filled white first, so any transparent source pixels end up
            // white rather than black when the file is encoded.
            val out = Bitmap.createBitmap(bmp.width, bmp.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(out)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            paint.colorFilter = ColorMatrixColorFilter(cm)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(bmp, 0f, 0f, paint)
            bmp = out
        }
        return bmp
    }

    /** Photo background → white: brighten near-white, low-saturation pixels toward 255. */
    fun whiten(src: Bitmap): Bitmap {
        // Only pixels that are both bright (min channel above 165) and near-grey (channel spread
        // under 42) change; coloured or darker pixels keep their value. The alpha channel is
        // rewritten to opaque only for pixels that change.
        val w = src.width; val h = src.height
        val px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        for (i in px.indices) {
            val p = px[i]
            var r = (p shr 16) and 0xFF
            var g = (p shr 8) and 0xFF
            var b = p and 0xFF
            val mx = maxOf(r, g, b); val mn = minOf(r, g, b)
            val lightEnough = mn > 165            // background-ish brightness
            val lowSat = (mx - mn) < 42           // not a strong color
            if (lightEnough && lowSat) {
                // lift toward white proportionally to how bright/neutral it is
                val k = ((mn - 165) / 90f).coerceIn(0f, 1f)  // 0..1 across 165..255
                r += ((255 - r) * k).toInt()
                g += ((255 - g) * k).toInt()
                b += ((255 - b) * k).toInt()
                px[i] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
            }
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }

    /** Signature clean: anti-aliased (soft ramp) — dark ink strokes kept with smooth edges, pixels at or
     *  above the threshold forced to pure white. Avoids the hard jagged cut of a hard threshold. */
    fun thresholdClean(src: Bitmap, threshold: Int): Bitmap {
        val w = src.width; val h = src.height
        val px = IntArray(w * h)
        src.getPixels(px, 0, w, 0, 0, w, h)
        // With threshold 180, luminance 180 and above becomes 255, luminance 140 and below is
        // scaled by 200/140 (70→100), and luminance in 141..179 ramps from 200 to 255
        // (160→227).
        val soft = 40 // ramp width: the `soft` levels just below thr fade towards white
        for (i in px.indices) {
            val p = px[i]
            val r = (p shr 16) and 0xFF
            val g = (p shr 8) and 0xFF
            val b = p and 0xFF
            // Integer Rec. 601 luma weights. The output is always grey with opaque alpha, so any
            // colour in the signature is dropped.
            val lum = (r * 299 + g * 587 + b * 114) / 1000
            val v = when {
                lum >= threshold -> 255 // background
                // maxOf(1, …) prevents division by zero when threshold is 40 or lower.
                lum <= threshold - soft -> (lum * 200 / maxOf(1, threshold - soft)).coerceIn(0, 255) // ink stays dark (curve)
                else -> { val k = (lum - (threshold - soft)).toFloat() / soft; (200 + 55 * k).toInt().coerceIn(0, 255) } // fade to white
            }
            px[i] = (0xFF shl 24) or (v shl 16) or (v shl 8) or v
        }
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        out.setPixels(px, 0, w, 0, 0, w, h)
        return out
    }

    // ---------- JPEG encoding + size window ----------

    private fun jpegAt(bmp: Bitmap, quality: Int): ByteArray {
        val bos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, bos)
        return bos.toByteArray()
    }

    /**
     * Assumes the JPEG size grows with quality, so the binary search finds the highest quality
     * whose output fits within maxBytes. That costs about seven compressions after the first try
     * at quality 100.
     */
    fun encodeJpeg(bmp: Bitmap, preset: Preset): MadeFile {
        val minB = preset.minBytes
        val maxB = preset.maxBytes

        // If even max quality is under the ceiling, just take it (we'll pad up to the window later).
        // Otherwise binary-search the largest quality whose size fits under the ceiling.
        var lo = 1; var hi = 100
        var best: ByteArray? = null
        var bestQ = 0

        val atMax = jpegAt(bmp, 100)
        if (atMax.size <= maxB) {
            best = atMax; bestQ = 100
        } else {
            while (lo <= hi) {
                val mid = (lo + hi) / 2
                val data = jpegAt(bmp, mid)
                if (data.size <= maxB) {
                    best = data; bestQ = mid
                    lo = mid + 1
                } else {
                    hi = mid - 1
                }
            }
        }

        // If even quality 1 exceeds maxBytes, best stays null and the quality-1 encoding is
        // returned anyway, so the result can be over the ceiling.
        var bytes = best ?: jpegAt(bmp, 1).also { bestQ = 1 }

        // Stamp DPI into the JFIF header.
        bytes = setJpegDpi(bytes, preset.dpi)

        // If we're under the floor, pad with a COM (comment) segment — invisible, harmless.
        var padded = 0
        if (bytes.size < minB) {
            // Example: min 20000 and max 50000 give want=27500, so a 15000-byte file is padded by
            // 12500 bytes. Any gap of 4 bytes or less is left alone, since a COM segment needs at
            // least its 4-byte marker and length.
            val want = (minB + (maxB - minB) / 4).coerceAtMost(maxB) // aim a bit above the floor
            val need = want - bytes.size
            if (need > 4) {
                bytes = padJpeg(bytes, need)
                padded = need
            }
        }
        // padded records the requested padding amount, and the last argument is false on this JPEG
        // path.
        return MadeFile(bytes, bmp.width, bmp.height, bestQ, padded, false)
    }

    // ---------- PNG encoding + size window ----------

    fun encodePng(bmp: Bitmap, preset: Preset): MadeFile {
        // Lossless: quality is fixed at max. Stamp DPI as a pHYs chunk.
        val bos = ByteArrayOutputStream()
        // PNG compression is lossless, so the quality argument has no effect. There is no size
        // search here, and the result can exceed maxBytes.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bos)
        var bytes = bos.toByteArray()
        bytes = setPngDpi(bytes, preset.dpi)
        var padded = 0
        val minB = preset.minBytes; val maxB = preset.maxBytes
        if (bytes.size < minB) {
            val want = (minB + (maxB - minB) / 4).coerceAtMost(maxB)
            val need = want - bytes.size
            // Padding requires more than 16 bytes because a tEXt chunk needs 12 bytes of envelope
            // plus at least 2 data bytes (see padPng).
            if (need > 16) { bytes = padPng(bytes, need); padded = need }
        }
        return MadeFile(bytes, bmp.width, bmp.height, 100, padded, true)
    }

    // ---------- padding + DPI stamping ----------

    /** Add padding to fill a JPEG up to a byte target using comment segments (0xFFFE) inserted right
     *  after SOI. Decoders ignore them entirely, so the padding is invisible. */
    fun padJpeg(jpeg: ByteArray, addBytes: Int): ByteArray {
        // Each COM segment consumes seg bytes in total: 2 for the marker, 2 for the length, and
        // the rest is data. For example, 70000 bytes become one 65537-byte segment (length field
        // 65535) followed by one 4463-byte segment.
        require(jpeg.size >= 2 && jpeg[0] == 0xFF.toByte() && jpeg[1] == 0xD8.toByte())
        val out = ByteArrayOutputStream()
        out.write(jpeg, 0, 2)                  // SOI
        var remaining = addBytes
        while (remaining > 0) {
            // Comment segment (0xFE): ignored wholesale by decoders -> pure invisible filler.
            val seg = remaining.coerceAtMost(65537) // segment length field max 65535 (+2 marker bytes)
            val dataLen = seg - 4
            if (dataLen < 0) break
            out.write(0xFF); out.write(0xFE)
            val ln = dataLen + 2
            out.write((ln shr 8) and 0xFF); out.write(ln and 0xFF)
            val dummy = ByteArray(dataLen) { ' '.code.toByte() }
            val tag = "GarsaRex".toByteArray()
            // The data is spaces with the ASCII tag copied over the start, truncated when dataLen
            // is shorter than the tag.
            System.arraycopy(tag, 0, dummy, 0, minOf(tag.size, dataLen))
            out.write(dummy)
            remaining -= seg
        }
        out.write(jpeg, 2, jpeg.size - 2)      // rest of the original stream
        return out.toByteArray()
    }

    /** Stamp resolution into a JFIF APP0 header. For an existing JFIF APP0 we write the density fields
     *  only (don't change the segment length). */
    fun setJpegDpi(jpeg: ByteArray, dpi: Int): ByteArray {
        // Find APP0 (FF E0) JFIF. Layout: FF D8 | FF E0 | len(2) | "JFIF\0"(5) ver(2) units(1) xdpi(2) ydpi(2) ...
        if (jpeg.size < 4) return jpeg
        // Offsets follow the standard JFIF layout: length at 4-5, identifier at 6-10, version at
        // 11-12, units at 13, X density at 14-15, Y density at 16-17. Only the "JF" prefix is
        // checked. For example, dpi 300 is written as bytes 0x01 0x2C.
        if (jpeg[2] == 0xFF.toByte() && jpeg[3] == 0xE0.toByte()) {
            val hasJfif = jpeg.size >= 18 && jpeg[6] == 'J'.code.toByte() && jpeg[7] == 'F'.code.toByte()
            if (hasJfif) {
                val out = jpeg.copyOf()
                out[13] = 0x01                       // units = dots per inch
                out[14] = ((dpi shr 8) and 0xFF).toByte(); out[15] = (dpi and 0xFF).toByte()
                out[16] = ((dpi shr 8) and 0xFF).toByte(); out[17] = (dpi and 0xFF).toByte()
                return out
            }
        }
        // No JFIF APP0: inject one at the very front (after SOI).
        val app0 = byteArrayOf(
            0xFF.toByte(), 0xE0.toByte(), 0x00, 0x10,
            'J'.code.toByte(), 'F'.code.toByte(), 'I'.code.toByte(), 'F'.code.toByte(), 0x00,
            0x01, 0x01, 0x01,
            ((dpi shr 8) and 0xFF).toByte(), (dpi and 0xFF).toByte(),
            ((dpi shr 8) and 0xFF).toByte(), (dpi and 0xFF).toByte(),
            0x00, 0x00
        )
        val out = ByteArrayOutputStream()
        // The injected 18-byte APP0 (length field 16, version 1.1, no thumbnail) goes directly
        // after SOI, ahead of whatever segment was there before.
        out.write(jpeg, 0, 2)
        out.write(app0)
        out.write(jpeg, 2, jpeg.size - 2)
        return out.toByteArray()
    }

    // PNG chunk helper: [len(4)][type(4)][data][crc(4)] where CRC covers type+data.
    private fun pngChunk(type: String, data: ByteArray): ByteArray {
        // Length and CRC are big-endian. CRC32 is the same CRC-32 that PNG specifies, computed
        // over the type and data but not the length.
        val out = ByteArrayOutputStream()
        val len = data.size
        out.write((len shr 24) and 0xFF); out.write((len shr 16) and 0xFF)
        out.write((len shr 8) and 0xFF); out.write(len and 0xFF)
        val typeBytes = type.toByteArray(Charsets.US_ASCII)
        out.write(typeBytes); out.write(data)
        val crc = CRC32()
        crc.update(typeBytes); crc.update(data)
        val v = crc.value
        out.write(((v shr 24) and 0xFFL).toInt()); out.write(((v shr 16) and 0xFFL).toInt())
        out.write(((v shr 8) and 0xFFL).toInt()); out.write((v and 0xFFL).toInt())
        return out.toByteArray()
    }

    /** Stamp resolution as a pHYs chunk (pixels-per-meter). Inserted right after IHDR. */
    fun setPngDpi(png: ByteArray, dpi: Int): ByteArray {
        // Requires at least the 8-byte signature plus a complete IHDR chunk. PNG requires IHDR to
        // come first with 13 data bytes, which is why the insertion point is fixed at 33.
        if (png.size < 8 + 4 + 4 + 13 + 4) return png
        // Example: 300 dpi becomes 300/0.0254 ≈ 11811.02, which rounds to 11811 pixels per metre.
        val ppm = Math.round(dpi / 0.0254).toInt()   // dpi -> pixels per meter
        val data = ByteArray(9)
        data[0] = ((ppm shr 24) and 0xFF).toByte(); data[1] = ((ppm shr 16) and 0xFF).toByte()
        data[2] = ((ppm shr 8) and 0xFF).toByte();  data[3] = (ppm and 0xFF).toByte()
        data[4] = data[0]; data[5] = data[1]; data[6] = data[2]; data[7] = data[3]  // x == y
        data[8] = 1 // unit = meter
        // IHDR ends after: 8 sig + 4 len + 4 type + 13 data + 4 crc = 33 bytes.
        val out = ByteArrayOutputStream()
        out.write(png, 0, 33)
        out.write(pngChunk("pHYs", data))
        out.write(png, 33, png.size - 33)
        return out.toByteArray()
    }

    /** Add padding to a PNG via a `tEXt` "Comment" chunk inserted before IEND. Invisible metadata. */
    fun padPng(png: ByteArray, addBytes: Int): ByteArray {
        // PNG requires IEND to be the final chunk. It has no data, so its last 12 bytes can be
        // copied unchanged after the new chunk.
        if (png.size < 12) return png
        // IEND is always the last 12 bytes: len(0)==0, type "IEND", crc.
        val iendStart = png.size - 12
        // chunk envelope = 4+4+4 = 12; remaining data budget = addBytes - 12
        val textLen = (addBytes - 12)
        // The data length is addBytes-12, so the inserted chunk adds exactly addBytes bytes.
        if (textLen < 2) return png
        // tEXt data: keyword "Comment", null separator, then text padded with spaces.
        val data = ByteArray(textLen) { ' '.code.toByte() }
        // tEXt data is a keyword, a NUL separator, then text. The text here is the tag followed by
        // space padding, truncated if the budget is shorter.
        val kb = "Comment\u0000FormMitra".toByteArray(Charsets.US_ASCII)
        System.arraycopy(kb, 0, data, 0, minOf(kb.size, textLen))
        val out = ByteArrayOutputStream()
        out.write(png, 0, iendStart)
        out.write(pngChunk("tEXt", data))
        out.write(png, iendStart, 12)
        return out.toByteArray()
    }
}
