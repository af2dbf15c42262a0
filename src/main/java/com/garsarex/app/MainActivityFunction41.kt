/*
 * Function object that takes a nullable string and returns the result of
 * MainActivity.invokeLambda41, passing its captured flag, name box, layout, activity and two URI
 * boxes ahead of the argument.
 */
package com.garsarex.app

import android.net.Uri
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class MainActivityFunction41(
    private val flag: Ref.BooleanRef,
    private val name: Ref.ObjectRef<String?>,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val first: Ref.ObjectRef<Uri?>,
    private val second: Ref.ObjectRef<Uri?>,
) : Function1<String?, Any?> {
    /**
     * p1 is passed on last and unchanged, even when it is null.
     */
    override fun invoke(p1: String?): Any? {
        return MainActivity.invokeLambda41(
            flag,
            name,
            layout,
            activity,
            first,
            second,
            p1
        )
    }
}
