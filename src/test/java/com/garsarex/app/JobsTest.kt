/*
 * The Jobs tab through MainActivity (feed, search, filters, bookmarks, reminders end to end), then
 * the rules of Jobs that it rests on. The feed comes from stubs/FeedStub.kt.
 */
package com.garsarex.app

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import java.io.File
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class JobsTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val bundled = Jobs.parse(Jobs.BUNDLED_JSON)

    private fun feed(text: String?) = FeedStub.serve(File.createTempFile("feed", ".json").apply { if (text == null) delete() else writeText(text) })

    private fun jobsTab(): MainActivity = startApp().apply { tap("Jobs") }

    private fun MainActivity.titles() = texts().filter { t -> jobs.any { it.title == t } }

    @Test
    fun listsBundledThenLiveFeed() {
        FeedStub.serve(File("stubs/jobs.json"))
        val app = jobsTab()
        assertTrue(app.screenText().contains("source bundled"))
        assertEquals(11, app.titles().size)
        assertEquals(bundled.map { it.title }, app.titles())
        waitFor("the live feed") { app.screenText().contains("source live") }
        assertEquals(listOf("Typist (stand-in feed)", "Clerk (stand-in feed)"), app.titles())
    }

    @Test
    fun searchAndFiltersNarrowTheList() {
        feed(null)
        val app = jobsTab()
        app.type("Search title, org, advt", "wbpsc")
        assertEquals(4, app.titles().size)
        app.type("Search title, org, advt", "")
        app.tap("Category: All")
        ShadowAlertDialog.getLatestAlertDialog().let { shadowOf(it).clickOnItem(1) } // All, Bank, …
        assertEquals(bundled.filter { it.category == "Bank" }.map { it.title }, app.titles())
        app.type("Search title, org, advt", "no such job")
        assertTrue(app.screenText().contains("No job matches"))
    }

    @Test
    fun bookmarkSurvivesRestartAndSavedOnlyShowsIt() {
        feed(null)
        jobsTab().tap("Save ☆")
        val app = jobsTab()
        app.tap("Saved only")
        assertEquals(listOf(bundled[0].title), app.titles())
        assertTrue(app.texts().contains("Saved ★"))
    }

    @Test
    fun reminderFiresNotificationThatOpensJobs() {
        feed(null)
        val app = jobsTab()
        app.tap("Remind me")
        assertTrue(app.screenText().contains("Reminder set for "))
        val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
        alarms.nextScheduledAlarm!!.operation!!.send()
        idle()
        val n = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Last date near: ${bundled[0].org}", n.extras.getString(Notification.EXTRA_TITLE))
        val opened = Robolectric.buildActivity(MainActivity::class.java, shadowOf(n.contentIntent).savedIntent).setup().get()
        assertTrue(opened.screenText().contains("Government jobs"))

        app.tap("Cancel reminder")
        assertTrue(app.screenText().contains("Reminder cancelled"))
        assertNull(alarms.nextScheduledAlarm)
        assertFalse(Jobs.reminderSet(ctx, bundled[0].id))
    }

    // ---- Jobs' rules ----

    @Test
    fun parseFillsDefaultsAndSortsByLastDate() {
        val jobs = Jobs.parse("""{"updated":"u","jobs":[{"id":"b","lastDate":"2027-02-01"},{"id":"a","lastDate":"2027-01-05","posts":4,"status":"closed"}]}""")
        assertEquals(listOf("a", "b"), jobs.map { it.id })
        assertEquals(listOf(4, 0), jobs.map { it.posts })
        assertEquals(listOf("closed", "open"), jobs.map { it.status })
        assertEquals("", jobs[1].title)
        assertEquals("u", Jobs.updated)
    }

    @Test
    fun feedFailuresKeepTheCacheAndABadCacheFallsBackToBundled() {
        FeedStub.serve(File("stubs/jobs.json"))
        assertEquals(2, Jobs.fetchRemote(ctx)!!.size)
        for (bad in listOf(null, "{not json", """{"jobs":[]}""")) {
            feed(bad)
            assertNull(Jobs.fetchRemote(ctx))
        }
        assertEquals(2, Jobs.loadLocal(ctx).size)
        assertEquals("cached", Jobs.source)
        File(ctx.filesDir, "jobs-cache.json").writeText("{broken")
        assertEquals(11, Jobs.loadLocal(ctx).size)
        assertEquals("bundled", Jobs.source)
    }

    @Test
    fun reminderIsTwoDaysBeforeAtNineOrAMinuteFromNow() {
        val alarms = shadowOf(ctx.getSystemService(AlarmManager::class.java))
        val far = bundled[0].copy(id = "far", lastDate = "2030-03-01")
        Jobs.scheduleReminder(ctx, far)
        val expected = Calendar.getInstance().apply { clear(); set(2030, Calendar.FEBRUARY, 27, 9, 0) }
        assertEquals(expected.timeInMillis, alarms.nextScheduledAlarm!!.triggerAtTime)
        Jobs.cancelReminder(ctx, far)

        Jobs.scheduleReminder(ctx, bundled[0].copy(id = "near", lastDate = "2000-01-01"))
        val soon = alarms.nextScheduledAlarm!!.triggerAtTime - System.currentTimeMillis()
        assertTrue(soon in 50_000..60_000)
        assertEquals("Could not set reminder", Jobs.scheduleReminder(ctx, bundled[0].copy(lastDate = "soon")))
    }
}
