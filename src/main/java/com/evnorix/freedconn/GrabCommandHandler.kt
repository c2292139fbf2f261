/*
 * Wires a grab-command callback to three handlers: success takes the mic, while failure codes and
 * exceptions both call failedToGrab.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback

internal class GrabCommandHandler(val activity: NetworkChatActivity) : (_AVChatCallback<Void>) -> Unit {
    override fun invoke(callback: _AVChatCallback<Void>) {
        callback.onSuccess(GrabSucceeded(this))
        callback.onFailed(GrabFailed(this))
        callback.onException(GrabException(this))
    }
}
