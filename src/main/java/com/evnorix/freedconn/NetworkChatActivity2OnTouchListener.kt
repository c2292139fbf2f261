/*
 * Adapts a Kotlin lambda into a View.OnTouchListener.
 */
package com.evnorix.freedconn

import android.view.MotionEvent
import android.view.View

class NetworkChatActivity2OnTouchListener(private val function: (View, MotionEvent) -> Boolean) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent):Boolean {

       // A null view makes !! throw.
       return function(v!!, event)
    }

}
