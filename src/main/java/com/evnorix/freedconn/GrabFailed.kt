/*
 * Every failure code, whatever its value, reports failedToGrab alike.
 */
package com.evnorix.freedconn

internal class GrabFailed(private val handler: GrabCommandHandler) : (Int) -> Unit {
    override fun invoke(code: Int) {
        handler.activity.failedToGrab()
    }
}
