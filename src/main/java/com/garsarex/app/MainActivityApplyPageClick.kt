/*
 * Click listener for the maker's Apply page button that forwards each tap to
 * MainActivity.applyPageClick, along with its captured activity, job, result layout and three shared
 * mutable boxes.
 */
package com.garsarex.app

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

/**
 * The boxes are held by reference, so anything applyPageClick writes into them is seen by every
 * other holder of the same box.
 */
internal class MainActivityApplyPageClick(private val activity: MainActivity, private val job: Job, private val layout: LinearLayout, private val made: Ref.BooleanRef, private val madePath: Ref.ObjectRef<String?>, private val picked: Ref.ObjectRef<Uri?>, private val saved: Ref.ObjectRef<Uri?>) : View.OnClickListener {
    override fun onClick(view: View?) {
        MainActivity.applyPageClick(
            activity,
            job,
            layout,
            made,
            madePath,
            picked,
            saved,
            view
        )
    }
}
