/*
 * Sorts files newest first, because b's modification time is compared against a's.
 */
package com.garsarex.app

import java.io.File

class SaveToHistoryComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(b.lastModified(), a.lastModified())
}
