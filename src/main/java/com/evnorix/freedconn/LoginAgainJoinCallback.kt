/*
 * After joinRoom succeeds, this handler is invoked by the LoginAgainTimerAction that created it.
 * It rebuilds the NetworkChatActivity's talk state from chatMode and the mute flags. The first
 * when sets the talk and group flags and the hint text. The second applies either the all-mute
 * lockdown or the per-mode audio setup, and shows the push-to-talk button only when enough members
 * are online. No failure handler is registered, so an unsuccessful join leaves the screen
 * unchanged.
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
 * Following outer four times (timer action, login callback, request callback) reaches the activity
 * that owns chatMode, list and the views.
 */
class LoginAgainJoinCallback(val outer: LoginAgainTimerAction) : (_AVChatCallback<AVChatData>) -> Unit {
    override fun invoke(callback: _AVChatCallback<AVChatData>) {
        callback.onSuccess {
            // An unrecognised chatMode skips every branch, so the previous hint text and mode
            // flags remain.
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

            // The all-mute branch runs regardless of chatMode: it mutes everything, switches the
            // voice line off, sets icon34 and makes the button invisible.
            if (outer.outer.outer.outer.isLocalAllMute) {
                outer.outer.outer.outer.setMuteAll(true)
                outer.outer.outer.outer.setLocalMicMute(true)
                outer.outer.outer.outer.setLocalAudioMute(true)
                outer.outer.outer.outer.setVoiceLine(false)
                outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon34)
                outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setVisibility(View.INVISIBLE)
                AVChatManager.getInstance().muteLocalAudio(true)
            } else {
                // No "none" branch exists here, so in that mode the mute flags and button are not
                // touched.
                when (outer.outer.outer.outer.chatMode) {
                    "Intercom" -> {
                        outer.outer.outer.outer.setMuteAll(false)
                        outer.outer.outer.outer.setLocalMicMute(false)
                        outer.outer.outer.outer.setLocalAudioMute(false)

                        outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).setImageResource(R.mipmap.icon35)

                        // Only online members count. For example, 4 members with 1 online gives
                        // size 1, so the button keeps its current visibility. With 2 online it
                        // becomes VISIBLE.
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
                        // Intercom always sends muted local audio at this point, independent of
                        // isLocalMute.
                        AVChatManager.getInstance().muteLocalAudio(true)
                    }
                    "group" -> {
                        outer.outer.outer.outer.setMuteAll(false)
                        outer.outer.outer.outer.setLocalMicMute(false)
                        outer.outer.outer.outer.setLocalAudioMute(false)
                        // Only group mode turns the voice line on; Intercom leaves it as it was.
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
                        // In group mode, local audio follows the activity's isLocalMute value.
                        AVChatManager.getInstance().muteLocalAudio(outer.outer.outer.outer.isLocalMute)
                    }
                }
            }
        }
    }
}
