/*
 * Supplies the job list from a remote feed, a cached copy of that feed or a JSON string built into
 * the app, and keeps per-job bookmarks and reminder alarms in the "jobs" shared preferences.
 * loadLocal gives a list at once without the network; fetchRemote may then replace it from the
 * feed and, on success, refresh the cache file that later loadLocal calls read. Both paths go
 * through parse, which also sets the shared updated field, and each path sets source to say where
 * the list came from. scheduleReminder and cancelReminder build matching PendingIntents for
 * ReminderReceiver and keep a per-job flag that reminderSet reads back.
 */
package com.garsarex.app

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * Holds state at process level, so updated and source are shared by every caller and reflect the
 * most recent load or fetch.
 */
object Jobs {

    /**
     * Read only by fetchRemote; a body from here replaces the cache only after it parses and holds
     * at least one job.
     */
    const val FEED_URL = "https://garsarex-data.example/jobs.json"

    /**
     * Fallback list used when no cache file exists or reading or parsing it throws; it has the
     * shape parse expects, a top-level updated string and a jobs array whose keys match Job's
     * parameters.
     */
    val BUNDLED_JSON = """
{
  "version": 1,
  "updated": "2026-12-14",
  "note": "Real notifications only. Always verify on the official notice before applying.",
  "jobs": [
    {"id":"psb-so-2026","title":"Specialist Officer (Manager / Sr Manager / Chief Manager)","org":"Punjab & Sind Bank","category":"Bank","posts":171,"qualification":"Graduate + experience","qualDetail":"Post-wise degree (B.E./B.Tech, MCA, CA/CMA/CFA or graduation) with 3–8 years experience in IT, Credit, Forex, Treasury, Cyber Security etc.","advt":"Lateral Recruitment of Specialist Officers MMGS-II/III, SMGS-IV (30 Nov 2026)","start":"2026-12-01","lastDate":"2026-12-15","fee":"Check official notice","applyUrl":"https://ibpsreg.ibps.in/psbltoct26","officialUrl":"https://punjabandsind.bank.in","presetPhoto":"ibps-photo","presetSig":"ibps-sig","status":"open"},
    {"id":"rrb-cen09-2026","title":"Ministerial & Isolated Categories — correction window","org":"Railway Recruitment Boards (RRB)","category":"Railway","posts":191,"qualification":"Post-wise","qualDetail":"Applications closed 4 Dec 2026. Only the correction/modification window is open now (fee ₹250 per occasion; RRB choice and bank details cannot change).","advt":"CEN 09/2026","start":"2026-12-07","lastDate":"2026-12-16","fee":"₹250 correction fee","applyUrl":"https://rrbapply.gov.in","officialUrl":"https://rrb.indianrailways.gov.in","presetPhoto":"","presetSig":"rrb-sig","status":"correction"},
    {"id":"sbi-rajbhasha-2026","title":"Rajbhasha Adhikari (JMGS-I)","org":"State Bank of India (SBI)","category":"Bank","posts":21,"qualification":"Post Graduate","qualDetail":"Master's in Hindi/English combination with 1 year translation experience. Age 23–32. Fee ₹750 (nil for SC/ST/PwBD).","advt":"CRPD/SCO/2026-27/32","start":"2026-11-30","lastDate":"2026-12-20","fee":"₹750 (SC/ST/PwBD nil)","applyUrl":"https://ibpsreg.ibps.in/sbirajmoct26","officialUrl":"https://sbi.bank.in/web/careers/current-openings","presetPhoto":"ibps-photo","presetSig":"ibps-sig","status":"open"},
    {"id":"kolkata-police-constable-2026","title":"Constable (Ex-Servicemen, contractual)","org":"Kolkata Police","category":"Police","posts":1,"qualification":"Madhyamik (10th)","qualDetail":"Retired Army personnel (Ex-Servicemen) of West Bengal only. Madhyamik pass, able to read/write/speak Bengali. Purely contractual engagement.","advt":"Memo No. 19/2026-1011/RSB dated 02 Dec 2026","start":"2026-12-02","lastDate":"2026-12-21","fee":"Check official notice","applyUrl":"https://rsb.wb.gov.in","officialUrl":"https://rsb.wb.gov.in","presetPhoto":"wbpolice-photo","presetSig":"wbpolice-sig","status":"open"},
    {"id":"wb-police-driver-2026","title":"Driver, Traffic (HQ) — contractual","org":"West Bengal Police","category":"Police","posts":4,"qualification":"Driving licence","qualDetail":"Contractual engagement for 1 year under Traffic (HQ), West Bengal. ₹16,000/month. Apply in prescribed format as per official notice.","advt":"WB Police notice dated 7 Dec 2026","start":"2026-12-08","lastDate":"2026-12-21","fee":"Check official notice","applyUrl":"https://wbpolice.gov.in","officialUrl":"https://wbpolice.gov.in","presetPhoto":"wbpolice-photo","presetSig":"wbpolice-sig","status":"open"},
    {"id":"ssc-steno-ldce-2026","title":"Stenographer Grade 'C' LDCE (departmental only)","org":"Staff Selection Commission (SSC)","category":"SSC","posts":320,"qualification":"Departmental","qualDetail":"LIMITED DEPARTMENTAL exam — only serving Stenographer Grade 'D' staff of the six participating services. Fresh candidates cannot apply. Last date extended by corrigendum dated 4 Dec 2026.","advt":"Notice No. 4/12/2026-CONF-5 dated 17 Nov 2026","start":"2026-11-17","lastDate":"2026-12-22","fee":"Check official notice","applyUrl":"https://ssc.gov.in","officialUrl":"https://ssc.gov.in","presetPhoto":"ssc-photo","presetSig":"ssc-sig","status":"open"},
    {"id":"wbpsc-audit-accounts-2023","title":"West Bengal Audit and Accounts Service","org":"WBPSC","category":"West Bengal","posts":20,"qualification":"Graduate","qualDetail":"Preliminary + Main + Personality Test. No exam fee. Edit window 25–27 Dec 2026. Check the official advertisement for exact eligibility.","advt":"Advt. No. 18/2023","start":"2026-12-02","lastDate":"2026-12-22","fee":"No fee","applyUrl":"https://psc.wb.gov.in","officialUrl":"https://psc.wb.gov.in","presetPhoto":"wbpsc-photo","presetSig":"wbpsc-sig","status":"open"},
    {"id":"wbpsc-lda-2024","title":"Livestock Development Assistant","org":"WBPSC","category":"West Bengal","posts":270,"qualification":"Madhyamik (10th)","qualDetail":"Madhyamik + 1-year Prani Sampad Bikash Prashikshan certificate. Age 18–45 as on 1 Jan 2024. No fee. Edit window 31 Dec 2026 – 6 Jan 2027.","advt":"Advt. No. 23/2024 (detailed notification 30 Nov 2026)","start":"2026-12-07","lastDate":"2026-12-27","fee":"No fee","applyUrl":"https://psc.wb.gov.in","officialUrl":"https://psc.wb.gov.in","presetPhoto":"wbpsc-photo","presetSig":"wbpsc-sig","status":"open"},
    {"id":"wbpsc-vet-pharmacist-2026","title":"Veterinary Pharmacist","org":"WBPSC","category":"West Bengal","posts":100,"qualification":"12th + Diploma","qualDetail":"Higher Secondary (Physics, Chemistry, Biology/Mathematics, 45%; reserved 40%) + 2-year Diploma in Veterinary Pharmacy. Age 18–44 as on 1 Jan 2026. No fee.","advt":"Advt. No. 06/2026 dated 30 Nov 2026","start":"2026-12-08","lastDate":"2026-12-28","fee":"No fee","applyUrl":"https://psc.wb.gov.in","officialUrl":"https://psc.wb.gov.in","presetPhoto":"wbpsc-photo","presetSig":"wbpsc-sig","status":"open"},
    {"id":"wbpsc-vet-officer-2026","title":"Veterinary Officer / Block Livestock Development Officer / Assistant Director","org":"WBPSC","category":"West Bengal","posts":237,"qualification":"B.V.Sc","qualDetail":"B.V.Sc & A.H. or B.V.Sc degree + registration with West Bengal Veterinary Council. Age up to 41 as on 1 Jan 2026. No fee.","advt":"Advt. No. 07/2026","start":"2026-12-09","lastDate":"2026-12-29","fee":"No fee","applyUrl":"https://psc.wb.gov.in","officialUrl":"https://psc.wb.gov.in","presetPhoto":"wbpsc-photo","presetSig":"wbpsc-sig","status":"open"},
    {"id":"sbi-dgm-incident-2026","title":"Deputy General Manager (Incident Response) — contract","org":"State Bank of India (SBI)","category":"Bank","posts":1,"qualification":"Experienced professional","qualDetail":"Fixed-term engagement, cyber incident response. Check the official advertisement for exact qualification and experience.","advt":"CRPD/SCO/2026-27/35","start":"2026-12-10","lastDate":"2026-12-31","fee":"Check official notice","applyUrl":"https://sbi.bank.in/web/careers/current-openings","officialUrl":"https://sbi.bank.in/web/careers","presetPhoto":"ibps-photo","presetSig":"ibps-sig","status":"open"}
  ]
}
""".trimIndent() + "\n"

    /**
     * Overwritten as a side effect of every parse call, so it holds the updated value of the last
     * JSON parsed, or an empty string if that key is missing; fetchRemote puts the previous value
     * back when it rejects a feed.
     */
    var updated: String = ""
    /**
     * Takes "bundled", "cached" or "live"; loadLocal and a successful fetchRemote set it to match
     * the list they return.
     */
    var source: String = "bundled"

    /**
     * Throws if the text is not a JSON object or has no jobs array, so callers wrap it in try;
     * missing string fields become empty strings, a missing posts count becomes 0 and a missing
     * status becomes "open".
     */
    fun parse(json: String): List<Job> {
        val root = JSONObject(json)
        updated = root.optString("updated", "")
        val arr = root.getJSONArray("jobs")
        val out = ArrayList<Job>()
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            out.add(
                Job(
                    id = o.optString("id"),
                    title = o.optString("title"),
                    org = o.optString("org"),
                    category = o.optString("category"),
                    posts = o.optInt("posts"),
                    qualification = o.optString("qualification"),
                    qualDetail = o.optString("qualDetail"),
                    advt = o.optString("advt"),
                    start = o.optString("start"),
                    lastDate = o.optString("lastDate"),
                    fee = o.optString("fee"),
                    applyUrl = o.optString("applyUrl"),
                    officialUrl = o.optString("officialUrl"),
                    presetPhoto = o.optString("presetPhoto"),
                    presetSig = o.optString("presetSig"),
                    status = o.optString("status", "open")
                )
            )
        }
        // Sorting the raw strings matches date order only because lastDate is a zero-padded
        // year-month-day string; an empty lastDate sorts before all others, and jobs with equal
        // dates keep their feed order because sortedBy is stable.
        return out.sortedBy { it.lastDate } // earliest (most urgent) first
    }

    /**
     * Written only by fetchRemote after a feed passes validation, and read by loadLocal.
     */
    private fun cacheFile(ctx: Context) = File(ctx.filesDir, "jobs-cache.json")

    /** Fast: cached copy if present, else bundled. No network. */
    fun loadLocal(ctx: Context): List<Job> {
        // Any failure reading or parsing the cache falls through to the catch, so a corrupt cache
        // yields the bundled list rather than an exception.
        val f = cacheFile(ctx)
        return try {
            if (f.exists()) {
                source = "cached"
                parse(f.readText())
            } else {
                source = "bundled"
                parse(BUNDLED_JSON)
            }
        } catch (e: Exception) {
            source = "bundled"
            parse(BUNDLED_JSON)
        }
    }

    /** Network: pull the live feed, cache it, return it. Returns null on failure. */
    fun fetchRemote(ctx: Context): List<Job>? {
        // Does blocking network I/O, so it must be called off Android's main thread; any
        // exception, including a parse error, becomes null and the caller keeps its current list.
        val before = updated
        return try {
            val conn = URL(FEED_URL).openConnection() as HttpURLConnection
            // Caps the connect and read phases at 8 seconds each, so one call can block for about
            // 16 seconds at most before falling into the catch.
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.setRequestProperty("Accept", "application/json")
            if (conn.responseCode != 200) { conn.disconnect(); return null }
            val text = conn.inputStream.bufferedReader().use { it.readText() }
            // Parsing before writing means a malformed body throws here and never reaches the
            // cache file.
            val jobs = parse(text) // validate before caching
            if (jobs.isEmpty()) { updated = before; return null }
            // The raw text, not the parsed list, is stored, so loadLocal later parses it again
            // with the same rules.
            cacheFile(ctx).writeText(text)
            source = "live"
            jobs
        } catch (e: Exception) {
            updated = before
            null
        }
    }

    // ---- bookmarks & reminders ----
    fun bookmarks(ctx: Context): MutableSet<String> =
        HashSet(ctx.getSharedPreferences("jobs", Context.MODE_PRIVATE)
            .getStringSet("bookmarks", emptySet()) ?: emptySet())

    /**
     * Returns the new state: true when the id was just added, false when it was just removed.
     */
    fun toggleBookmark(ctx: Context, id: String): Boolean {
        // Works on a fresh HashSet from bookmarks, because a set returned by getStringSet must not
        // be modified in place; storing the new set object makes the change persist.
        val set = bookmarks(ctx)
        val now = if (set.contains(id)) { set.remove(id); false } else { set.add(id); true }
        ctx.getSharedPreferences("jobs", Context.MODE_PRIVATE).edit().putStringSet("bookmarks", set).apply()
        return now
    }

    /**
     * Reports only the flag left by the last scheduleReminder or cancelReminder call for this id;
     * it does not track whether the alarm has already fired.
     */
    fun reminderSet(ctx: Context, id: String): Boolean =
        ctx.getSharedPreferences("jobs", Context.MODE_PRIVATE).getBoolean("rem-$id", false)

    /** Schedule a reminder at 9:00, 2 days before the last date. Returns status text. */
    fun scheduleReminder(ctx: Context, job: Job): String {
        // The channel is created before any alarm exists, so ReminderReceiver can post to it when
        // the alarm fires.
        ensureChannel(ctx)
        // parseDate giving null makes the method return the failure text without scheduling or
        // setting the flag.
        val end = Job.parseDate(job.lastDate) ?: return "Could not set reminder"
        // Cloning keeps the Calendar returned by parseDate unchanged; DAY_OF_YEAR subtraction
        // crosses month and year edges, so a last date on the 1st gives 9:00 two days earlier in
        // the previous month.
        val whenCal = (end.clone() as java.util.Calendar).apply {
            add(java.util.Calendar.DAY_OF_YEAR, -2)
            set(java.util.Calendar.HOUR_OF_DAY, 9); set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
        }
        // Covers last dates less than two days away: a job ending tomorrow would give a past time,
        // so the alarm is moved to one minute from now instead of firing at once or being skipped.
        if (whenCal.timeInMillis <= System.currentTimeMillis()) {
            whenCal.timeInMillis = System.currentTimeMillis() + 60_000 // fire soon if too late
        }
        // The extras give ReminderReceiver what it needs to describe the job without loading the
        // list again.
        val intent = Intent(ctx, ReminderReceiver::class.java).apply {
            putExtra("title", job.title); putExtra("org", job.org)
            putExtra("lastDate", job.lastDate); putExtra("id", job.id)
        }
        // The request code taken from the id makes one alarm slot per job; FLAG_UPDATE_CURRENT
        // swaps in the new extras when a job is rescheduled, and FLAG_IMMUTABLE sets the
        // mutability that Android 12 and later require.
        val pi = PendingIntent.getBroadcast(
            ctx, job.id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            // From API 31 exact alarms need a permission the user can withhold; without it an
            // inexact while-idle alarm is used, which the system may deliver later than 9:00.
            if (Build.VERSION.SDK_INT >= 31 && !am.canScheduleExactAlarms())
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, whenCal.timeInMillis, pi)
            else
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, whenCal.timeInMillis, pi)
        } catch (e: Exception) {
            // Also falls back to an inexact alarm if the exact call throws, for example a
            // SecurityException when the permission is revoked between the check and the call.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, whenCal.timeInMillis, pi)
        }
        // The flag is written only after an alarm call succeeds, so reminderSet reflects what was
        // actually scheduled.
        ctx.getSharedPreferences("jobs", Context.MODE_PRIVATE).edit().putBoolean("rem-${job.id}", true).apply()
        // Produces the day, short month name and 12-hour time shown to the user, in English
        // whatever the device locale.
        val fmt = SimpleDateFormat("d MMM, h:mm a", Locale.ENGLISH)
        return "Reminder set for ${fmt.format(whenCal.time)}"
    }

    /**
     * The intent has no extras yet still matches the scheduled one, because PendingIntent matching
     * compares the target component and request code and ignores extras.
     */
    fun cancelReminder(ctx: Context, job: Job) {
        val intent = Intent(ctx, ReminderReceiver::class.java)
        val pi = PendingIntent.getBroadcast(
            ctx, job.id.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        (ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pi)
        // Cleared even when no alarm was pending, so reminderSet reads false after any cancel.
        ctx.getSharedPreferences("jobs", Context.MODE_PRIVATE).edit().putBoolean("rem-${job.id}", false).apply()
    }

    /**
     * Called before every schedule; the lookup keeps the channel from being created again once it
     * exists under the job-reminders id.
     */
    fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (nm.getNotificationChannel("job-reminders") == null) {
            nm.createNotificationChannel(
                NotificationChannel("job-reminders", "Job last-date reminders", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }
}
