/*
 * Function object for the image picker's result: takes the picked Uri as a nullable string and
 * returns the result of MainActivity.pickResult, passing its captured made flag, made path box,
 * layout, activity and the picked and saved URI boxes ahead of the argument.
 */
package com.garsarex.app

import android.net.Uri
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class MainActivityPickResult(
    private val made: Ref.BooleanRef,
    private val madePath: Ref.ObjectRef<String?>,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val picked: Ref.ObjectRef<Uri?>,
    private val saved: Ref.ObjectRef<Uri?>,
) : Function1<String?, Any?> {
    /**
     * uri is passed on last and unchanged, even when it is null.
     */
    override fun invoke(uri: String?): Any? {
        return MainActivity.pickResult(
            made,
            madePath,
            layout,
            activity,
            picked,
            saved,
            uri
        )
    }
}
