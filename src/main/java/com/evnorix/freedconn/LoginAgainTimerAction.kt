/*
 * This action runs on the main thread after the one-second timer. It prepares an audio-only
 * session and re-attaches the activity's state and control observers. It then rejoins the
 * activity's room, and LoginAgainJoinCallback handles a successful join.
 */
package com.evnorix.freedconn

import com.evnorix.chatkit.joinRoom
import com.evnorix.utils.BluetoothHelper
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import io.reactivex.functions.Action

class LoginAgainTimerAction(val outer: LoginAgainLoginCallback) : Action {
    override fun run() {
        //默认可用rtc
        AVChatManager.getInstance().enableRtc()
        //不传输视频
        AVChatManager.getInstance().disableVideo()
        //蓝牙未连接时使用扬声器播放
        val bluetoothConnected = BluetoothHelper.isBluetoothConnected()
        // When Bluetooth is connected this gives setSpeaker(false); otherwise the speaker is used.
        AVChatManager.getInstance().setSpeaker(!bluetoothConnected)
        //音视频会话过程状态通知观察者注册
        AVChatManager.getInstance().observeAVChatState(outer.outer.outer.mStateObserver, false)
        // The observer is unregistered before being registered, so repeated re-logins keep one
        // registration per observer.
        AVChatManager.getInstance().observeAVChatState(outer.outer.outer.mStateObserver, true)
        //音视频控制事件通知
        AVChatManager.getInstance().observeControlNotification(outer.outer.outer.mControlEventObserver, false)
        AVChatManager.getInstance().observeControlNotification(outer.outer.outer.mControlEventObserver, true)
        //多人音视频模式设置用户角色
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true)
        // outer.outer.outer is the NetworkChatActivity, so the same room name that was just left
        // is rejoined.
        joinRoom(outer.outer.outer.roomName, LoginAgainJoinCallback(this))
    }
}
