/*
 * Click listener that forwards each tap to MainActivity.clickLambda40, with a captured button, the
 * activity, a layout and shared boxes for a flag, a string and two URIs.
 */
package com.garsarex.app

import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class MainActivityClick40(private val button: Button, private val activity: MainActivity, private val layout: LinearLayout, private val flag: Ref.BooleanRef, private val first: Ref.ObjectRef<String?>, private val second: Ref.ObjectRef<Uri?>, private val third: Ref.ObjectRef<Uri?>) : View.OnClickListener {
    /**
     * The arguments go out in constructor order, with the button ahead of the activity.
     */
    override fun onClick(view: View?) {
        MainActivity.clickLambda40(
            button,
            activity,
            layout,
            flag,
            first,
            second,
            third,
            view
        )
    }
}
