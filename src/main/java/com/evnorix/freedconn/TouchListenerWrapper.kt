package com.evnorix.freedconn

import android.view.MotionEvent
import android.view.View

class TouchListenerWrapper(private val function: (View, MotionEvent) -> Boolean) : View.OnTouchListener {

    /**
     * The wrapped function's result decides whether the touch is consumed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // arguments are handed to the wrapped function without null checks
        return (function as (View?, MotionEvent?) -> Boolean).invoke(v, event)
    }
}
