/*
 * Seek bar listener that shifts progress by min, shows the result in valTv and reports it to
 * onChange.
 */
package com.garsarex.app

import android.widget.SeekBar
import android.widget.TextView

class SliderSeekListener internal constructor(
    private val min: Int,
    private val valTv: TextView,
    private val onChange: (Int) -> Unit,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress starts at 0, so with min 10 a progress of 5 gives 15. User and programmatic
        // changes are handled alike.
        val v = min + progress
        valTv.text = v.toString()
        onChange(v)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}

    override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
