/*
 * Orders files newest first, and files with equal modification times compare as equal.
 */
package com.garsarex.app

import java.io.File

class ShowHistoryComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = compareValues(b.lastModified(), a.lastModified())
}
