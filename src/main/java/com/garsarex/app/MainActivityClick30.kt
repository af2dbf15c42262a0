/*
 * Click listener that passes the activity, four captured layouts and the clicked view to
 * MainActivity.clickLambda30, and keeps no state of its own.
 */
package com.garsarex.app

import android.view.View
import android.widget.LinearLayout

internal class MainActivityClick30(
    private val activity: MainActivity,
    private val first: LinearLayout,
    private val second: LinearLayout,
    private val third: LinearLayout,
    private val fourth: LinearLayout,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.clickLambda30(
            activity,
            first,
            second,
            third,
            fourth,
            view
        )
    }
}
