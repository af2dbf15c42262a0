/*
 * Click listener for the bottom tab bar that passes the activity, the content area, the three tabs
 * and the clicked view to MainActivity.tabClick, and keeps no state of its own.
 */
package com.garsarex.app

import android.view.View
import android.widget.LinearLayout

internal class MainActivityTabClick(
    private val activity: MainActivity,
    private val content: LinearLayout,
    private val tabHome: LinearLayout,
    private val tabJobs: LinearLayout,
    private val tabHistory: LinearLayout,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.tabClick(
            activity,
            content,
            tabHome,
            tabJobs,
            tabHistory,
            view
        )
    }
}
