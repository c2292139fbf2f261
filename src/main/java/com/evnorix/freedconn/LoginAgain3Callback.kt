/*
 * Configures a rejoin callback by passing this object to one handler class for success and another
 * for failure. Each handler reaches the activity through it. No exception handler is registered,
 * so an exception falls to the callback's no-op default.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback
import com.netease.nimlib.sdk.avchat.model.AVChatData

/**
 * Join callback of a rejoin: success restores the mode state, failure goes to the error handler,
 * which creates the room on 404.
 */
internal class LoginAgain3Callback(val activity: NetworkChatActivity) : (_AVChatCallback<AVChatData>) -> Unit {
    override fun invoke(callback: _AVChatCallback<AVChatData>) {
        callback.onSuccess(LoginAgain3DataHandler(this))
        callback.onFailed(LoginAgain3ErrorHandler(this))
    }
}
