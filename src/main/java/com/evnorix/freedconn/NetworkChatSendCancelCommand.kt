/*
 * On success, clears the activity's mic-holder state and then runs the supplied event.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

internal class NetworkChatSendCancelCommand(private val activity:NetworkChatActivity, private val event: () -> Unit) : (_AVChatCallback<Void?>)->Unit {
    override fun invoke(callback: _AVChatCallback<Void?>) {
        callback.onSuccess {
            activity.isMicHolding = false
            activity.holdingMaster = ""
            event()
        }
    }
}
