/*
 * Size limits for one document preset, with byte bounds derived from the limits in kilobytes.
 */
package com.garsarex.app

data class Preset(
    val id: String,
    val exam: String,
    val doc: DocType,
    val width: Int,
    val height: Int,
    val minKb: Int,
    val maxKb: Int,
    val dpi: Int,
    val note: String,
    val forcedName: String? = null,
    val custom: Boolean = false,
) {
    val specLine: String
        get() = "$width × $height px  •  $minKb–$maxKb KB  •  JPG"

    val minBytes: Int get() = minKb * 1024
    /**
     * Uses 1000 bytes per KB with minBytes+512 as a floor, so minKb 10 and maxKb 10 give
     * max(10752, 10000) = 10752.
     */
    val maxBytes: Int get() = maxOf(minBytes + 512, maxKb * 1000)
}
