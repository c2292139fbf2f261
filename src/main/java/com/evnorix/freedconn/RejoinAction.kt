/*
 * Sets up the AV chat SDK for an audio-only multi-user session and joins the activity's room
 * again, passing a JoinRoomHandler so the UI is updated on success. It reaches the activity
 * through the LoginSuccessHandler that scheduled it.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit.joinRoom
import com.evnorix.utils.BluetoothHelper
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.functions.Action

class RejoinAction(val loginSuccess: LoginSuccessHandler) : Action {
    override fun run() {
        AVChatManager.getInstance().enableRtc()
        AVChatManager.getInstance().disableVideo()
        // The speaker is turned off while a Bluetooth device is connected and turned on otherwise.
        AVChatManager.getInstance().setSpeaker(!BluetoothHelper.isBluetoothConnected())
        // Each observer is unregistered (false) and then registered (true), so the activity's
        // observers are set up again on every rejoin.
        AVChatManager.getInstance().observeAVChatState(loginSuccess.request.activity.mStateObserver, false)
        AVChatManager.getInstance().observeAVChatState(loginSuccess.request.activity.mStateObserver, true)
        AVChatManager.getInstance().observeControlNotification(loginSuccess.request.activity.mControlEventObserver, false)
        AVChatManager.getInstance().observeControlNotification(loginSuccess.request.activity.mControlEventObserver, true)
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)
        joinRoom(loginSuccess.request.activity.roomName, JoinRoomHandler(this))
    }
}
