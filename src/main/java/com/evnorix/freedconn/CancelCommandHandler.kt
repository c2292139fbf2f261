/*
 * Registers a success handler on the cancel-command callback that releases the mic hold and then
 * calls the supplied event.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

internal class CancelCommandHandler(
    val activity: NetworkChatActivity,
    val event: () -> Unit
) : (_AVChatCallback<Void>) -> Unit {
    override fun invoke(callback: _AVChatCallback<Void>) {
        callback.onSuccess(CancelCommandDone(this))
    }
}
