/*
 * Result of encoding an image, with its size in kilobytes derived from the byte count.
 */
package com.garsarex.app

data class MadeFile(
    val bytes: ByteArray,
    val width: Int,
    val height: Int,
    val quality: Int,
    val paddedBytes: Int,
    val png: Boolean,
) {
    val sizeKb: Double get() = bytes.size / 1024.0
}
