/*
 * Click listener for the maker's Make button that forwards each tap to MainActivity.makeClick, with
 * the captured button, the activity, the result layout and shared boxes for the made flag, the
 * made file's path and the picked and saved URIs.
 */
package com.garsarex.app

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class MainActivityMakeClick(private val button: Button, private val activity: MainActivity, private val layout: LinearLayout, private val made: Ref.BooleanRef, private val madePath: Ref.ObjectRef<String?>, private val picked: Ref.ObjectRef<Uri?>, private val saved: Ref.ObjectRef<Uri?>) : View.OnClickListener {
    /**
     * The arguments go out in constructor order, with the button ahead of the activity.
     */
    override fun onClick(view: View?) {
        MainActivity.makeClick(
            button,
            activity,
            layout,
            made,
            madePath,
            picked,
            saved,
            view
        )
    }
}
