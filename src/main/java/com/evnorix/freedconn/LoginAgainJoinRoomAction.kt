/*
 * Sets up the audio engine again after a re-login and rejoins the room. It enables RTC with video
 * off and uses the speaker only when no Bluetooth device is connected. It then re-registers the
 * activity's state and control observers, sets the multi-party user role and speaker-level
 * reporting, and finally joins roomName with a LoginAgain3Callback.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit.joinRoom
import com.evnorix.utils.BluetoothHelper
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.functions.Action

class LoginAgainJoinRoomAction(
    val handler: LoginAgainCallbackSuccessHandler
) : Action {
    override fun run() {
        AVChatManager.getInstance().enableRtc()
        AVChatManager.getInstance().disableVideo()
        AVChatManager.getInstance().setSpeaker(!BluetoothHelper.isBluetoothConnected())

        //注册监听
        AVChatManager.getInstance()
            .observeAVChatState(handler.callback.activity.mStateObserver,false)
        AVChatManager.getInstance()
            .observeAVChatState(handler.callback.activity.mStateObserver,true)
        AVChatManager.getInstance()
            .observeControlNotification(handler.callback.activity.mControlEventObserver,false)
        AVChatManager.getInstance()
            .observeControlNotification(handler.callback.activity.mControlEventObserver,true)

        // 多人会话用户角色
        AVChatManager.getInstance().setParameter(
            AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE,
            0
        )
        // 开启语音强度上报
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)

        // The join comes last, so the observers and parameters above are already in place when
        // room events start to arrive.
        handler.callback.activity.roomName.joinRoom(LoginAgain3Callback(handler.callback.activity))
    }

}
