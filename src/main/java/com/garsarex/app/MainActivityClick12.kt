/*
 * Click listener that forwards each tap to MainActivity.clickLambda12, along with its captured
 * activity, job, layout and three shared mutable boxes.
 */
package com.garsarex.app

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * The boxes are held by reference, so anything clickLambda12 writes into them is seen by every
 * other holder of the same box.
 */
internal class MainActivityClick12(private val activity: MainActivity, private val job: Job, private val layout: LinearLayout, private val flag: Ref.BooleanRef, private val first: Ref.ObjectRef<String?>, private val second: Ref.ObjectRef<Uri?>, private val third: Ref.ObjectRef<Uri?>) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.clickLambda12(
            activity,
            job,
            layout,
            flag,
            first,
            second,
            third,
            view
        )
    }
}
