/*
 * A failure handler that ignores the error code and does nothing.
 */
package com.evnorix.freedconn

internal object LoginAgain3FailedHandler : (Int) -> Unit {
    override fun invoke(code: Int) {
    }
}
