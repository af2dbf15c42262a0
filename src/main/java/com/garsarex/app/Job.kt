/*
 * One job notification from the feed, with the fields Jobs.parse reads. Dates are yyyy-MM-dd text.
 */
package com.garsarex.app

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

data class Job(
    val id: String,
    val title: String,
    val org: String,
    val category: String,
    val posts: Int,
    val qualification: String,
    val qualDetail: String,
    val advt: String,
    val start: String,
    val lastDate: String,
    val fee: String,
    val applyUrl: String,
    val officialUrl: String,
    val presetPhoto: String,
    val presetSig: String,
    val status: String,
) {
    companion object {
        /** The start of that day in the default time zone, or null when the text is not a yyyy-MM-dd date. */
        fun parseDate(text: String): Calendar? {
            if (!Regex("\\d{4}-\\d{2}-\\d{2}").matches(text)) return null
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).apply { isLenient = false }
            return try {
                Calendar.getInstance().apply { time = fmt.parse(text)!! }
            } catch (e: Exception) {
                null
            }
        }
    }
}
