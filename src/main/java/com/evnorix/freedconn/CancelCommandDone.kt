/*
 * On cancel success, clears the local mic hold and holding master, then runs the owner's event.
 */
package com.evnorix.freedconn

internal class CancelCommandDone(private val owner: CancelCommandHandler) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        owner.activity.isMicHolding = false
        owner.activity.holdingMaster = ""
        owner.event()
    }
}
