/*
 * Treats any failed send as a failed grab and ignores the code.
 */
package com.evnorix.freedconn

internal class NetworkChatSendFailureCallback(private val activity:NetworkChatActivity) : (Int)->Unit {
    override fun invoke(code: Int) {
        activity.failedToGrab()
    }
}
