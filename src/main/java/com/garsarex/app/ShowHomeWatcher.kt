/*
 * Text watcher that re-renders the home list into listWrap after every edit, using the full
 * current text as the query.
 */
package com.garsarex.app

import android.text.Editable
import android.text.TextWatcher
import android.widget.LinearLayout

class ShowHomeWatcher internal constructor(private val listWrap: LinearLayout, private val activity: MainActivity) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes an empty query, so the list is still rendered.
        val q = s?.toString() ?: ""
        MainActivity.showHomeRenderList(
            listWrap,
            activity,
            q
        )
    }
}
