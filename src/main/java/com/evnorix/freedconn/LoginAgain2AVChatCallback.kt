/*
 * Reapplies the chat mode and mute state after a successful AVChat callback, working on the object
 * reached through four outer hops from the given LoginAgainTimerAction. The chatMode string first
 * sets talk mode, group mode and the hint text. The all-mute flag then decides the rest. If it is
 * set, the push-to-talk button is hidden and local audio is muted. If not, the group and Intercom
 * modes reset the mute flags, show the button when more than one member is online, call
 * checkFreedconn and set local audio muting.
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
 * Used as a function value that takes the callback, so the caller can pass it straight to whatever
 * expects such a handler.
 */
class LoginAgain2AVChatCallback(private val outer: LoginAgainTimerAction) : (_AVChatCallback<AVChatData>) -> Unit{
    override fun invoke(callback: _AVChatCallback<AVChatData>) {
        // Only the success path is handled here; no failure handler is registered.
        callback.onSuccess {
            // The match is exact and case-sensitive, so any other value leaves talk mode, group
            // mode and the hint text unchanged.
            when(outer.outer.outer.outer.chatMode){
                "none"->{
                    outer.outer.outer.outer.setTalkMode(false)
                    outer.outer.outer.outer.setGroupMode(false)
                    outer.outer.outer.outer.findViewById<TextView>(R.id.chat_hint).text="管理员未开启对讲模式"
                }
                "group"->{
                    outer.outer.outer.outer.setTalkMode(false)
                    outer.outer.outer.outer.setGroupMode(true)
                    outer.outer.outer.outer.findViewById<TextView>(R.id.chat_hint).text=outer.outer.outer.outer.getString(R.string.network_chat_hint2)
                }
                "Intercom"->{
                    outer.outer.outer.outer.setTalkMode(true)
                    outer.outer.outer.outer.setGroupMode(false)
                    outer.outer.outer.outer.findViewById<TextView>(R.id.chat_hint).text=outer.outer.outer.outer.getString(R.string.network_chat_hint1)
                }
            }
            // All-mute takes priority over the mode, so the button stays hidden and audio stays
            // muted whatever chatMode is.
            if (outer.outer.outer.outer.isLocalAllMute){//全员禁言
                outer.outer.outer.outer.setMuteAll(true)
                outer.outer.outer.outer.setLocalMicMute(true)
                outer.outer.outer.outer.setLocalAudioMute(true)
                outer.outer.outer.outer.setVoiceLine(false)
                outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt)
                    .setImageResource(R.mipmap.icon34)
                outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).visibility = View.INVISIBLE
                AVChatManager.getInstance().muteLocalAudio(true)
            }else{
                // There is no "none" case here, so with all-mute off and mode "none" nothing more
                // changes.
                when(outer.outer.outer.outer.chatMode){
                    "group"->{
                        outer.outer.outer.outer.setMuteAll(false)
                        outer.outer.outer.outer.setLocalMicMute(false)
                        outer.outer.outer.outer.setLocalAudioMute(false)
                        outer.outer.outer.outer.setVoiceLine(true)
                        outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt)
                            .setImageResource(R.mipmap.icon35)
                        // When only one member is online the size is 1, so the button keeps its
                        // current visibility; this branch never hides it.
                        val list = ArrayList<CommonData>()
                        outer.outer.outer.outer.list.forEach {
                            if (it.isOnline)
                                list.add(it)
                        }
                        if (list.size > 1) {
                            outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                        }
                        outer.outer.outer.outer.checkFreedconn()
                        // Group mode keeps the user's own mute choice instead of forcing it.
                        AVChatManager.getInstance().muteLocalAudio(outer.outer.outer.outer.isLocalMute)
                    }
                    "Intercom"->{
                        outer.outer.outer.outer.setMuteAll(false)
                        outer.outer.outer.outer.setLocalMicMute(false)
                        outer.outer.outer.outer.setLocalAudioMute(false)
                        outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt)
                            .setImageResource(R.mipmap.icon35)
                        val list = ArrayList<CommonData>()
                        outer.outer.outer.outer.list.forEach {
                            if (it.isOnline)
                                list.add(it)
                        }
                        if (list.size > 1) {
                            outer.outer.outer.outer.findViewById<ImageView>(R.id.chat_ptt).visibility = View.VISIBLE
                        }
                        outer.outer.outer.outer.checkFreedconn()
                        // Intercom always starts muted, and setVoiceLine is not called in this
                        // branch, so the voice line keeps its earlier state.
                        AVChatManager.getInstance().muteLocalAudio(true)
                    }
                }
            }
        }
    }
}
