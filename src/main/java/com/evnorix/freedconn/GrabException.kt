/*
 * Any exception from the grab command reports failure through failedToGrab.
 */
package com.evnorix.freedconn

internal class GrabException(private val handler: GrabCommandHandler) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        handler.activity.failedToGrab()
    }
}
