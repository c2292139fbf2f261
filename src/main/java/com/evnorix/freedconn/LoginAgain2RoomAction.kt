/*
 * Rebuilds the audio session and rejoins the room once LoginAgain2LoginHandler's one-second timer
 * fires. It turns on RTC with video off and routes the sound, then resets the activity's observers
 * and sets session parameters. Last, it joins roomName and leaves the result to
 * LoginAgain3Callback.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit.joinRoom
import com.evnorix.utils.BluetoothHelper
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.functions.Action

internal class LoginAgain2RoomAction(private val outer: LoginAgain2LoginHandler) : Action {
    @Throws(Exception::class)
    override fun run() {
        AVChatManager.getInstance().enableRtc()
        AVChatManager.getInstance().disableVideo()
        val isBlueTooth = BluetoothHelper.isBluetoothConnected()
        // The loudspeaker is off while a Bluetooth device is connected, and on otherwise.
        AVChatManager.getInstance().setSpeaker(!isBlueTooth)
        // Each observer is unregistered before it is registered, so repeated rejoins leave it
        // registered only once.
        AVChatManager.getInstance().observeAVChatState(outer.outer.activity.mStateObserver, false)
        AVChatManager.getInstance().observeAVChatState(outer.outer.activity.mStateObserver, true)
        AVChatManager.getInstance().observeControlNotification(outer.outer.activity.mControlEventObserver, false)
        AVChatManager.getInstance().observeControlNotification(outer.outer.activity.mControlEventObserver, true)
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)
        joinRoom(outer.outer.activity.roomName, LoginAgain3Callback(outer.outer.activity))
    }

}
