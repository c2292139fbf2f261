/*
 * Runs once the room has been created: joins it by the activity's roomName, reached through three
 * outer links, and gives the create-room callback a failure handler.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit.joinRoom
import com.evnorix.chatkit._AVChatCallback
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo

internal class LoginAgain3ChannelInfoHandler(
        val outer: LoginAgain3CreateRoomCallback,
        private val callback: _AVChatCallback<AVChatChannelInfo>) : (AVChatChannelInfo?) -> Unit {
    override fun invoke(channelInfo: AVChatChannelInfo?) {
        // room created, now join it
        joinRoom(outer.outer.outer.activity.roomName, LoginAgain3AVChatCallback(this))
        callback.onFailed(LoginAgain3FailedHandler)
    }

}
