/*
 * The start: runs the real MainActivity with the feed's stand-in, taps each tab, prints each
 * screen's text and writes its screenshot to target/start-<tab>.png.
 */
package com.garsarex.app

import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun start() {
        FeedStub.serve(File("stubs/jobs.json"))
        val activity = startApp()
        val screens = listOf("Home", "Jobs", "History").associateWith { tab ->
            activity.tap(tab)
            if (tab == "Jobs") waitFor("the live feed") { "source live" in activity.screenText() }
            idle()
            println("==== $tab\n" + activity.screenText())
            activity.shot("start-$tab")
            activity.screenText()
        }
        assertTrue(screens["Home"]!!.contains("UPSC (CSE / NDA / CDS)"))
        assertTrue(screens["Jobs"]!!.contains("Clerk (stand-in feed)"))
        assertTrue(screens["History"]!!.contains("Nothing made yet"))
    }
}
