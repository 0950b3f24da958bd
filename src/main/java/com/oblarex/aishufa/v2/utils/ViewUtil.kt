package com.oblarex.aishufa.v2.utils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * Touch helpers for tappable rows and buttons (distinct from ViewUtils).
 */
object ViewUtil {

    /**
     * Dims the view while it is pressed and sends its clicks to the screen when the screen is a
     * View.OnClickListener. The touch is never consumed, so the click still fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun onTouchClick(view: View) {
        (view.context as? View.OnClickListener)?.let { view.setOnClickListener(it) }
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.alpha = 0.6f
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.alpha = 1f
            }
            false
        }
    }
}
