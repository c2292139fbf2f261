/*
 * Once the room has been rejoined, this callback restores the talk state of the
 * NetworkChatActivity. It reaches the activity through four outer links: timer action, login
 * callback, request callback, activity. invoke registers only a success handler, so a failed join
 * changes nothing. The handler first sets the mode flags and hint text from chatMode, then applies
 * the mute flags, the push-to-talk icon and whether that icon is visible.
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
 * outer is a LoginAgainTimerAction, and three more outer steps lead from it to the activity, so
 * outer.outer.outer.outer is always the NetworkChatActivity.
 */
class LoginAgain2JoinCallback(val outer: LoginAgainTimerAction) : (_AVChatCallback<AVChatData>) -> Unit {
    override fun invoke(callback: _AVChatCallback<AVChatData>) {
        callback.onSuccess {
            // A chatMode value other than the three listed matches no branch and leaves the mode
            // flags and hint text as they were.
            when (outer.outer.outer.outer.chatMode) {
                "none" -> {
                    outer.outer.outer.outer.setTalkMode(false)
                    outer.outer.outer.outer.setGroupMode(false)
                    outer.outer.outer.outer.findViewById<TextView>(R.id.chat_hint).text = "管理员未开启对讲模式"
                }
                "group" -> {
                    outer.outer.outer.outer.setTalkMode(false)
                    outer.outer.outer.outer.setGroupMode(true)
                    outer.outer.outer.outer.findViewById<TextView>(R.id.chat_hint).text = outer.outer.outer.outer.getString(R.string.network_chat_hint2)
                }
                "Intercom" -> {
                    outer.outer.outer.outer.setTalkMode(true)
                    outer.outer.outer.outer.setGroupMode(false)
                    outer.outer.outer.outer.findViewById<TextView>(R.id.chat_hint).text = outer.outer.outer.outer.getString(R.string.network_chat_hint1)
                }
            }

            // All-mute overrides chatMode: the mic and audio are muted, the voice line is switched
            // off and the push-to-talk button is hidden, whatever the mode.
            if (outer.outer.outer.outer.isLocalAllMute) {
                outer.outer.outer.outer.setMuteAll(true)
                outer.outer.outer.outer.setLocalMicMute(true)
                outer.outer.outer.outer.setLocalAudioMute(true)
                outer.outer.outer.outer.setVoiceLine(false)
                outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.INVISIBLE)
                AVChatManager.getInstance().muteLocalAudio(true)
            } else {
                // Only Intercom and group are handled here; in "none" mode the mute state is left
                // untouched.
                when (outer.outer.outer.outer.chatMode) {
                    "Intercom" -> {
                        outer.outer.outer.outer.setMuteAll(false)
                        outer.outer.outer.outer.setLocalMicMute(false)
                        outer.outer.outer.outer.setLocalAudioMute(false)

                        outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)

                        // This counts the online members. For example, 3 members with 2 online
                        // gives size 2, so the button is shown. With only 1 online its visibility
                        // stays as it was, because this code never hides it.
                        val list: ArrayList<CommonData> = ArrayList()
                        for (member in outer.outer.outer.outer.list) {
                            if (member.isOnline()) {
                                list.add(member)
                            }
                        }

                        if (list.size > 1) {
                            outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.VISIBLE)
                        }

                        outer.outer.outer.outer.checkFreedconn()
                        // In Intercom mode the local audio stream starts muted, even though the
                        // mic and audio flags were just cleared.
                        AVChatManager.getInstance().muteLocalAudio(true)
                    }
                    "group" -> {
                        outer.outer.outer.outer.setMuteAll(false)
                        outer.outer.outer.outer.setLocalMicMute(false)
                        outer.outer.outer.outer.setLocalAudioMute(false)
                        outer.outer.outer.outer.setVoiceLine(true)
                        outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)

                        val list: ArrayList<CommonData> = ArrayList()
                        for (member in outer.outer.outer.outer.list) {
                            if (member.isOnline()) {
                                list.add(member)
                            }
                        }

                        if (list.size > 1) {
                            outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.VISIBLE)
                        }

                        outer.outer.outer.outer.checkFreedconn()
                        // Group mode restores the user's own mute choice instead of forcing mute.
                        AVChatManager.getInstance().muteLocalAudio(outer.outer.outer.outer.isLocalMute)
                    }
                }
            }
        }
    }
}
