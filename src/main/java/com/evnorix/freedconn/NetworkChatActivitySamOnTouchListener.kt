/*
 * Adapts a Kotlin lambda to View.OnTouchListener; a null view or event throws NullPointerException
 * at the !! assertions.
 */
package com.evnorix.freedconn

import android.view.MotionEvent
import android.view.View

class NetworkChatActivitySamOnTouchListener(private val function: (View, MotionEvent) -> Boolean) :
    View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?) = function(v!!, event!!)
}
