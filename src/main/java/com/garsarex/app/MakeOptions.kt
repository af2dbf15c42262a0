/*
 * Image adjustment settings. By default brightness and contrast are zero and the threshold is 170.
 */
package com.garsarex.app

data class MakeOptions(
    val brightness: Float = 0f,
    val contrast: Float = 0f,
    val whitenBackground: Boolean = false,
    val cleanSignature: Boolean = false,
    val threshold: Int = 170,
    val png: Boolean = false,
)
