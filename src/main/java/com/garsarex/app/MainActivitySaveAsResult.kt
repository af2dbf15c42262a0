/*
 * Function object for the save-as result: hands the chosen Uri as a nullable string to
 * MainActivity.saveAsResult and returns whatever that call gives back.
 */
package com.garsarex.app

import android.net.Uri
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

internal class MainActivitySaveAsResult(
    private val madePath: Ref.ObjectRef<String?>,
    private val layout: LinearLayout,
    private val activity: MainActivity,
    private val made: Ref.BooleanRef,
    private val picked: Ref.ObjectRef<Uri?>,
    private val saved: Ref.ObjectRef<Uri?>,
) : Function1<String?, Any?> {
    /**
     * The captured values go out in constructor order: the made path box first, the made flag
     * fourth, then the picked and saved URI boxes, and the argument last.
     */
    override fun invoke(uri: String?): Any? {
        return MainActivity.saveAsResult(
            madePath,
            layout,
            activity,
            made,
            picked,
            saved,
            uri
        )
    }
}
