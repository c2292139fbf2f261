/*
 * Passes a successful room join to LoginAgain3ResultHandler, which then updates the activity.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback
import com.netease.nimlib.sdk.avchat.model.AVChatData

internal class LoginAgain3AVChatCallback(val outer: LoginAgain3ChannelInfoHandler) :
        (_AVChatCallback<AVChatData>) -> Unit {
    override fun invoke(chatCallback: _AVChatCallback<AVChatData>) {
        chatCallback.onSuccess(LoginAgain3ResultHandler(this))
    }
}
