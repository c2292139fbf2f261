/*
 * After a room join succeeds, sets the activity's talk and group flags, hint text, push-to-talk
 * button and local audio mute from its chatMode and mute settings. invoke hands a new
 * JoinSuccessHandler to the callback's onSuccess. Because the handler is an inner class, it
 * reaches the activity through rejoin, that action's loginSuccess and that handler's request. Its
 * first when sets the mode flags and hint text. The block after it then decides the button icon,
 * the button visibility and whether audio is muted.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.chatkit._AVChatCallback
import com.evnorix.model.CommonData
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData

/**
 * Only the success path is set up here, and onSuccess receives the handler that updates the
 * activity.
 */
class JoinRoomHandler(val rejoin: RejoinAction) : (_AVChatCallback<AVChatData>) -> Unit {
    override fun invoke(callback: _AVChatCallback<AVChatData>) = callback.onSuccess(JoinSuccessHandler())
    inner class JoinSuccessHandler : (AVChatData?) -> Unit {
        override fun invoke(data: AVChatData?) {
            // Only "Intercom", "group" and "none" match, so any other chatMode leaves the talk and
            // group flags and the hint text unchanged.
            when (rejoin.loginSuccess.request.activity.chatMode) {
                "Intercom" -> {
                    rejoin.loginSuccess.request.activity.setTalkMode(true)
                    rejoin.loginSuccess.request.activity.setGroupMode(false)
                    rejoin.loginSuccess.request.activity.findViewById<TextView>(R.id.chat_hint).text = rejoin.loginSuccess.request.activity.getString(R.string.network_chat_hint1)
                }
                "group" -> {
                    rejoin.loginSuccess.request.activity.setTalkMode(false)
                    rejoin.loginSuccess.request.activity.setGroupMode(true)
                    rejoin.loginSuccess.request.activity.findViewById<TextView>(R.id.chat_hint).text = rejoin.loginSuccess.request.activity.getString(R.string.network_chat_hint2)
                }
                "none" -> {
                    rejoin.loginSuccess.request.activity.setTalkMode(false)
                    rejoin.loginSuccess.request.activity.setGroupMode(false)
                    rejoin.loginSuccess.request.activity.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
                }
            }
            // All-mute takes priority over chatMode: the button gets icon34 and is hidden, the
            // voice line is turned off and local audio is muted through the SDK in every mode.
            // When all-mute is off, only Intercom and group change the mute state, and "none"
            // leaves it untouched.
            if (rejoin.loginSuccess.request.activity.isLocalAllMute) {
                rejoin.loginSuccess.request.activity.setMuteAll(true)
                rejoin.loginSuccess.request.activity.setLocalMicMute(true)
                rejoin.loginSuccess.request.activity.setLocalAudioMute(true)
                rejoin.loginSuccess.request.activity.setVoiceLine(false)
                rejoin.loginSuccess.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                rejoin.loginSuccess.request.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                AVChatManager.getInstance().muteLocalAudio(true)
            } else when (rejoin.loginSuccess.request.activity.chatMode) {
                "Intercom" -> {
                    rejoin.loginSuccess.request.activity.setMuteAll(false)
                    rejoin.loginSuccess.request.activity.setLocalMicMute(false)
                    rejoin.loginSuccess.request.activity.setLocalAudioMute(false)
                    rejoin.loginSuccess.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    // This line can only show the button, never hide it: with 3 online entries in
                    // list, 3 > 1 makes it visible, while with 1 it keeps its previous visibility.
                    if (rejoin.loginSuccess.request.activity.list.filter { it.isOnline }.size > 1) rejoin.loginSuccess.request.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    rejoin.loginSuccess.request.activity.checkFreedconn()
                    // Intercom starts with local audio muted even though the mute flags were just
                    // cleared, while group below follows isLocalMute.
                    AVChatManager.getInstance().muteLocalAudio(true)
                }
                "group" -> {
                    rejoin.loginSuccess.request.activity.setMuteAll(false)
                    rejoin.loginSuccess.request.activity.setLocalMicMute(false)
                    rejoin.loginSuccess.request.activity.setLocalAudioMute(false)
                    rejoin.loginSuccess.request.activity.setVoiceLine(true)
                    rejoin.loginSuccess.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                    if (rejoin.loginSuccess.request.activity.list.filter { it.isOnline }.size > 1) rejoin.loginSuccess.request.activity.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                    rejoin.loginSuccess.request.activity.checkFreedconn()
                    AVChatManager.getInstance().muteLocalAudio(rejoin.loginSuccess.request.activity.isLocalMute)
                }
            }
        }
    }
}
