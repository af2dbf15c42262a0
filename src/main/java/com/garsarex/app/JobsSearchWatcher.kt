/*
 * Text watcher for the jobs search that stores the edited text in a shared query box and then
 * re-renders the list with the saved-only flag, saved set, category and qualification.
 */
package com.garsarex.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout
import kotlin.jvm.internal.Ref

class JobsSearchWatcher internal constructor(
    private val query: Ref.ObjectRef<String>,
    private val listWrap: LinearLayout,
    private val activity: MainActivity,
    private val onlySaved: Ref.BooleanRef,
    private val saved: Set<String>,
    private val category: Ref.ObjectRef<String>,
    private val qualification: Ref.ObjectRef<String>,
    private val col: LinearLayout,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // The box is updated before rendering because showJobsRenderList reads the box, not a
        // string, and other holders of the box also see the new text. Null text becomes an empty
        // string.
        query.element = s?.toString() ?: ""
        MainActivity.showJobsRenderList(
            listWrap,
            query,
            activity,
            onlySaved,
            saved,
            category,
            qualification,
            col
        )
    }
}
