/*
 * Function object that hands a nullable string to MainActivity.invokeLambda42 and returns whatever
 * that call gives back.
 */
package com.garsarex.app

import android.net.Uri
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class MainActivityFunction42(
    private val value: Ref.ObjectRef<String?>,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val flag: Ref.BooleanRef,
    private val first: Ref.ObjectRef<Uri?>,
    private val second: Ref.ObjectRef<Uri?>,
) : Function1<String?, Any?> {
    /**
     * The captured values go out in constructor order: the string box first, the flag fourth, then
     * the two URI boxes, and the argument last.
     */
    override fun invoke(p1: String?): Any? {
        return MainActivity.invokeLambda42(
            value,
            layout,
            activity,
            flag,
            first,
            second,
            p1
        )
    }
}
