/*
 * Registers a success handler on a join callback that reconfigures the chat screen after joining.
 * It first sets talk mode, group mode and the hint text from `chatMode`. Then it applies mute
 * state, pushing the local mute into the audio SDK as well as into the activity's flags. These
 * steps match the join handler in `LoginAgainDelay`, so a behaviour change likely needs making in
 * both. Every step reaches the activity through `delay.success.request.activity`, so that activity
 * must still be live when the callback fires.
 */
package com.evnorix.freedconn

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evnorix.chatkit._AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.model.AVChatData

class LoginAgain2Join(private val delay: LoginAgainDelay) : (_AVChatCallback<AVChatData>) -> Unit {

    /**
     * Only `onSuccess` is registered, so a failed join leaves the screen state unchanged.
     */
    override fun invoke(callback: _AVChatCallback<AVChatData>) {
        callback.onSuccess {
            // The match is exact and case-sensitive, so "Intercom" must be capitalised; any other
            // value leaves both modes and the hint as they were.
            when (delay.success.request.activity.chatMode) {
                "none" -> {
                    delay.success.request.activity.setTalkMode(false)
                    delay.success.request.activity.setGroupMode(false)
                    // This branch uses a fixed literal rather than a string resource, unlike the
                    // other two.
                    delay.success.request.activity.findViewById<TextView>(R.id.chat_hint).setText("管理员未开启对讲模式")
                }
                "group" -> {
                    delay.success.request.activity.setTalkMode(false)
                    delay.success.request.activity.setGroupMode(true)
                    delay.success.request.activity.findViewById<TextView>(R.id.chat_hint).setText(delay.success.request.activity.getString(R.string.network_chat_hint2))
                }
                "Intercom" -> {
                    delay.success.request.activity.setTalkMode(true)
                    delay.success.request.activity.setGroupMode(false)
                    delay.success.request.activity.findViewById<TextView>(R.id.chat_hint).setText(delay.success.request.activity.getString(R.string.network_chat_hint1))
                }
            }
            //是否全体静音
            if (delay.success.request.activity.isLocalAllMute) {
                delay.success.request.activity.setMuteAll(true)
                delay.success.request.activity.setLocalMicMute(true)
                delay.success.request.activity.setLocalAudioMute(true)
                delay.success.request.activity.setVoiceLine(false)
                delay.success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                delay.success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.INVISIBLE)
                // The activity flags above only drive UI state; this call is what actually mutes
                // the outgoing audio stream.
                AVChatManager.getInstance().muteLocalAudio(true)
            } else {
                // With all-mute off, "none" or an unknown mode falls through, so the mute flags
                // and SDK mute keep their previous values.
                when (delay.success.request.activity.chatMode) {
                    "group" -> {
                        delay.success.request.activity.setMuteAll(false)
                        delay.success.request.activity.setLocalMicMute(false)
                        delay.success.request.activity.setLocalAudioMute(false)
                        delay.success.request.activity.setVoiceLine(true)
                        delay.success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                        // For example, three members with two online gives a size of 2, so
                        // push-to-talk is shown. If only one is online, visibility is not touched
                        // and may stay `INVISIBLE` from an earlier all-mute.
                        val allMember = delay.success.request.activity.list.filter { it.isOnline() }

                        if (allMember.size > 1) {
                            delay.success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.VISIBLE)
                        }
                        delay.success.request.activity.checkFreedconn()
                        // Group mode restores the user's own mute choice rather than forcing the
                        // microphone on.
                        AVChatManager.getInstance().muteLocalAudio(delay.success.request.activity.isLocalMute)
                    }
                    "Intercom" -> {
                        delay.success.request.activity.setMuteAll(false)
                        delay.success.request.activity.setLocalMicMute(false)
                        delay.success.request.activity.setLocalAudioMute(false)
                        delay.success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)
                        val allMember = delay.success.request.activity.list.filter { it.isOnline() }
                        if (allMember.size > 1) {
                            delay.success.request.activity.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.VISIBLE)
                        }
                        delay.success.request.activity.checkFreedconn()
                        // Intercom always starts with local audio muted. Unlike group mode, the
                        // voice line is not set here.
                        AVChatManager.getInstance().muteLocalAudio(true)
                    }
                }
            }
        }
    }
}
