/*
 * What the tests share to use the app as a person would: read the text on screen, tap a view by
 * its text, type into a box by its hint, let the main looper run, and take a screenshot.
 */
package com.garsarex.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun views(v: View): List<View> =
    listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

fun Activity.texts(): List<String> = views(window.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

fun Activity.screenText(): String = texts().joinToString("\n")

/** Taps the nearest clickable view that holds the text (the first one on screen). */
fun Activity.tap(label: String) {
    var v: View = views(window.decorView).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.toString() == label }
        ?: return fail("no \"$label\" on screen:\n" + screenText())
    while (!v.isClickable) v = v.parent as View
    v.performClick()
}

fun Activity.type(hint: String, text: String) =
    views(window.decorView).filterIsInstance<EditText>().first { it.hint == hint }.setText(text)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun waitFor(what: String, cond: () -> Boolean) {
    repeat(400) { idle(); if (cond()) return; Thread.sleep(25) }
    fail("timed out waiting for $what")
}

fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun Activity.shot(name: String) {
    val v = window.decorView
    val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
    v.draw(Canvas(bmp))
    File("target/$name.png").outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
