/*
 * Passes successful create-room channel info to LoginAgain3ChannelInfoHandler, along with this
 * same callback.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit._AVChatCallback
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo

internal class LoginAgain3CreateRoomCallback(val outer: LoginAgain3ErrorHandler) : (_AVChatCallback<AVChatChannelInfo>) -> Unit {
    override fun invoke(callback: _AVChatCallback<AVChatChannelInfo>) {
        callback.onSuccess(LoginAgain3ChannelInfoHandler(this, callback))
    }
}
